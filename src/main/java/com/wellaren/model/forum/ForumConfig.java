/*
 * ForumManager.loadConfig fills each flag from the server's config object; a missing flag stays
 * null, which ForumModuleData reads as off.
 */
package com.wellaren.model.forum;

/** The forum's configuration as the server sends it; each flag is "1" when on. */
public final class ForumConfig {
    public String signUpEnabled;
    public String guestPeopleEnabled;
    public String guestSearchEnabled;
    public String messagesEnabled;
    public String conversationsEnabled;
}
