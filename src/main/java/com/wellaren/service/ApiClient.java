/*
 * Sends an identity provider login to the app API's /login path as a form POST and maps the JSON
 * answer into a LoginResponse; unlike ForumManager it sends no cookie or token.
 */
package com.wellaren.service;

import com.wellaren.data.auth.LoginRequest;
import com.wellaren.data.auth.LoginResponse;
import com.wellaren.data.auth.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/** Client of the app API. */
public final class ApiClient {
    public String baseUrl;

    public ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** Signs in with an identity provider's ID token; blocks, so call it off the main thread. */
    public LoginResponse login(LoginRequest request) throws IOException, JSONException {
        Map<String, String> form = new LinkedHashMap<>();
        // String.valueOf turns a null appId into "null"; null text fields reach JsonHttp, which
        // sends them as empty values.
        form.put("appId", String.valueOf(request.appId));
        form.put("provider", request.provider);
        form.put("idToken", request.idToken);
        form.put("displayName", request.displayName);
        form.put("accountName", request.accountName);
        form.put("clientId", request.clientId);
        JSONObject body = JsonHttp.send(baseUrl + "/login", form, null, null).body;
        LoginResponse response = new LoginResponse();
        // A missing status throws JSONException; the user is optional, but when present it must
        // carry userId, while absent names become empty text.
        response.status = body.getString("status");
        JSONObject user = body.optJSONObject("user");
        if (user != null) {
            response.user = new User();
            response.user.userId = user.getString("userId");
            response.user.displayName = user.optString("displayName");
            response.user.accountName = user.optString("accountName");
        }
        return response;
    }
}
