/*
 * ForumManager.getStatistics fills it; a figure sent as something other than a number reads as 0.
 */
package com.wellaren.model.forum;

/** Forum figures; a figure the server does not send stays null. */
public final class ForumStatistics {
    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;
}
