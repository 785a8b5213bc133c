/*
 * Holds the shared ApiClient and a currentUser field that stays null until something assigns it.
 */
package com.wellaren.context;

import com.wellaren.data.auth.User;
import com.wellaren.service.ApiClient;

/** The app user signed in through the app API, and the client that signs in. */
public final class UserSession {
    public User currentUser;
    public final ApiClient apiClient;

    public UserSession(ApiClient apiClient) {
        this.apiClient = apiClient;
    }
}
