/*
 * ApiClient.login fills it; the names become empty text when absent.
 */
package com.wellaren.data.auth;

/** The app's user as the app API sends it. */
public final class User {
    public String userId;
    public String displayName;
    public String accountName;
}
