/*
 * Turns the login screen options, all held as strings in a Bundle, into typed values: a drawable
 * name becomes a resource id, flag and number texts are parsed, and button texts are copied.
 * fromBundle is the only place the public fields get filled, and each stays null when its option
 * is absent.
 */
package com.wellaren.activity.auth;

import android.content.Context;
import android.os.Bundle;

/**
 * The login screens' options, read from the fragment arguments. Each option is a string under its
 * field's name; a missing option stays null and the layout's default applies.
 */
public final class AuthConfig {
    /** Drawable id of the "appLogo" option, a drawable name. */
    public Integer appLogo;
    public Boolean usernamePasswordLoginEnabled;
    public Boolean facebookLoginEnabled;
    public Boolean twitterLoginEnabled;
    public Boolean googleLoginEnabled;
    public Integer minPasswordLength;
    public String loginButtonText;
    public String signupButtonText;
    public String loginHelpText;
    public String facebookLoginButtonText;
    public String twitterLoginButtonText;
    public String googleLoginButtonText;
    public String createAccountButtonText;
    private boolean emailAsUsername;
    private boolean loginFlag;
    private boolean alternateLoginFlag;

    public static AuthConfig fromBundle(Bundle options, Context context) {
        AuthConfig config = new AuthConfig();
        String logo = options.getString("appLogo");
        if (logo != null) {
            // getIdentifier returns 0 when no drawable has that name, so an unknown name leaves
            // appLogo null rather than holding id 0.
            int id = context.getResources().getIdentifier(logo, "drawable", context.getPackageName());
            config.appLogo = id == 0 ? null : id;
        }
        config.usernamePasswordLoginEnabled = flag(options, "usernamePasswordLoginEnabled");
        config.facebookLoginEnabled = flag(options, "facebookLoginEnabled");
        config.twitterLoginEnabled = flag(options, "twitterLoginEnabled");
        config.googleLoginEnabled = flag(options, "googleLoginEnabled");
        // Unlike the nullable flags this one is a plain boolean: parseBoolean gives false for a
        // missing option and true only for "true" in any letter case.
        config.emailAsUsername = Boolean.parseBoolean(options.getString("emailAsUsername"));
        String minPasswordLength = options.getString("minPasswordLength");
        // A non-numeric value such as "eight" makes Integer.valueOf throw NumberFormatException
        // out of fromBundle, while "8" gives 8.
        config.minPasswordLength = minPasswordLength == null ? null : Integer.valueOf(minPasswordLength);
        config.loginButtonText = options.getString("loginButtonText");
        config.signupButtonText = options.getString("signupButtonText");
        config.loginHelpText = options.getString("loginHelpText");
        config.facebookLoginButtonText = options.getString("facebookLoginButtonText");
        config.twitterLoginButtonText = options.getString("twitterLoginButtonText");
        config.googleLoginButtonText = options.getString("googleLoginButtonText");
        config.createAccountButtonText = options.getString("createAccountButtonText");
        return config;
    }

    private static Boolean flag(Bundle options, String name) {
        String value = options.getString(name);
        // Boolean.valueOf yields TRUE only for "true", ignoring case, so "yes" or "1" read as
        // false; only a missing option gives null.
        return value == null ? null : Boolean.valueOf(value);
    }

    public boolean isEmailAsUsername() {
        return emailAsUsername;
    }

    /** Whether a login is under way on this screen. */
    public void setLoginFlag(boolean loginFlag) {
        this.loginFlag = loginFlag;
    }

    /** Whether a login through another provider is under way on this screen. */
    public void setAlternateLoginFlag(boolean alternateLoginFlag) {
        this.alternateLoginFlag = alternateLoginFlag;
    }
}
