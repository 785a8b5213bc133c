/*
 * ApiClient.login fills it; user stays null when the answer has none.
 */
package com.wellaren.data.auth;

/** The app API's answer to a login: its status ("SUCCESS" or a reason) and the user. */
public final class LoginResponse {
    public String status;
    public User user;
}
