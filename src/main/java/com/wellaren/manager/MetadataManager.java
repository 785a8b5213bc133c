/*
 * Reads the settings once at start: the theme colours, the forum module id, and every login
 * option, copied into a Bundle of strings that AuthConfig later parses.
 */
package com.wellaren.manager;

import android.os.Bundle;

import com.wellaren.model.Setting;

import java.util.Properties;

/** The app's settings: theme, the forum module and the login screen's options. */
public final class MetadataManager {
    public final Setting setting = new Setting();
    public final long forumModuleId;
    /** AuthConfig options: every "login." setting under its name without the prefix. */
    public final Bundle loginOptions = new Bundle();

    public MetadataManager(Properties settings) {
        setting.PrimaryBgColor = settings.getProperty("theme.PrimaryBgColor");
        setting.ActionBarBgColor = settings.getProperty("theme.ActionBarBgColor");
        // A missing or non-numeric forum.module.id throws NumberFormatException here, which stops
        // the app at start.
        forumModuleId = Long.parseLong(settings.getProperty("forum.module.id"));
        for (String name : settings.stringPropertyNames()) {
            if (name.startsWith("login.")) {
                // For example login.minPasswordLength=8 becomes the option minPasswordLength with
                // the text "8".
                loginOptions.putString(name.substring("login.".length()), settings.getProperty(name));
            }
        }
    }
}
