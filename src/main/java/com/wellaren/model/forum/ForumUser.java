/*
 * ForumManager.loadUser fills it; avatarUrl stays null when the server sends none.
 */
package com.wellaren.model.forum;

/** The signed-in forum member. */
public final class ForumUser {
    public long userId;
    public String userName;
    public String avatarUrl;
    public boolean restricted;
}
