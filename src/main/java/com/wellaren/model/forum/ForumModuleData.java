/*
 * Shared by ForumManager, which fills config and user, and by screens that ask what the signed-in
 * member may do.
 */
package com.wellaren.model.forum;

/**
 * A forum module of the app: its config and signed-in user, both null until loaded.
 */
public final class ForumModuleData {
    public final long id;
    public final String name;
    public ForumConfig config;
    public ForumUser user;

    public ForumModuleData(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    /** The signed-in member is restricted by the forum. */
    public boolean isRestricted() {
        return user != null && user.restricted;
    }

    public boolean canGuestSearch() {
        // Only the exact text "1" counts as on: "true", "yes", a missing flag or an unloaded
        // config all read as off.
        return config != null && "1".equals(config.guestSearchEnabled);
    }

    public boolean supportsMessages() {
        return config != null && "1".equals(config.messagesEnabled);
    }

    public boolean supportsConversations() {
        return config != null && "1".equals(config.conversationsEnabled);
    }
}
