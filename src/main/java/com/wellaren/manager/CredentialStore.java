/*
 * Saves and reads one forum user name and password per module in SharedPreferences, keyed by the
 * module id; for module 42 the keys are "forum.42.userName" and "forum.42.password".
 */
package com.wellaren.manager;

import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumModuleData;

/** The forum user name and password stored per module; null when none is stored. */
public final class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getUserName(ForumModuleData module) {
        return preferences.getString("forum." + module.id + ".userName", null);
    }

    public String getPassword(ForumModuleData module) {
        return preferences.getString("forum." + module.id + ".password", null);
    }

    public void setUserName(ForumModuleData module, String userName) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after sees the new value.
        preferences.edit().putString("forum." + module.id + ".userName", userName).apply();
    }

    public void setPassword(ForumModuleData module, String password) {
        preferences.edit().putString("forum." + module.id + ".password", password).apply();
    }
}
