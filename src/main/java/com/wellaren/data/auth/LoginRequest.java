/*
 * ApiClient.login sends each field as a same-named form field; an unset appId goes as the text
 * "null".
 */
package com.wellaren.data.auth;

import java.util.UUID;

/** A login with an identity provider, sent to the app API. */
public final class LoginRequest {
    public UUID appId;
    public String provider;
    public String idToken;
    public String displayName;
    public String accountName;
    public String clientId;
}
