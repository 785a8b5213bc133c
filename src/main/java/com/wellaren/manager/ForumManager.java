/*
 * Talks to the forum server for the app's single forum module through JsonHttp, keeping the
 * server's session cookie and, after a login, its token in fields that every later request sends.
 * The config, user and statistics calls throw on network or JSON errors and write into the shared
 * ForumModuleData. Login, signUp and loginHelp fold errors into a ServiceResult instead, and a
 * successful login also saves the credentials in the CredentialStore.
 */
package com.wellaren.manager;

import com.wellaren.model.forum.ForumConfig;
import com.wellaren.model.forum.ForumModuleData;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.model.forum.ForumUser;
import com.wellaren.service.JsonHttp;
import com.wellaren.service.forum.ServiceResult;
import com.wellaren.util.ExceptionLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Client of the forum server for the app's forum module. Every call blocks on the network, so
 * call it off the main thread. The server keeps a visitor session by cookie; a login adds a token
 * that the member's calls send.
 */
public final class ForumManager {
    public String baseUrl;
    /**
     * Updated from each answer that sets a cookie and kept otherwise, so one visitor session spans
     * all calls.
     */
    public String sessionCookie;
    /**
     * Null until a login succeeds; once set, every call sends it.
     */
    public String sessionToken;
    private final ForumModuleData module;
    private final CredentialStore credentialStore;

    public ForumManager(String baseUrl, ForumModuleData module, CredentialStore credentialStore) {
        this.baseUrl = baseUrl;
        this.module = module;
        this.credentialStore = credentialStore;
    }

    /**
     * Only one module exists; any other id gives null, so callers must pass the configured id.
     */
    public ForumModuleData getModule(long moduleId) {
        return module.id == moduleId ? module : null;
    }

    public boolean isLoggedIn() {
        return sessionToken != null;
    }

    public void loadConfig(long moduleId) throws IOException, JSONException {
        JSONObject answer = call("config", null).getJSONObject("config");
        ForumConfig config = new ForumConfig();
        config.signUpEnabled = answer.optString("signUpEnabled", null);
        config.guestPeopleEnabled = answer.optString("guestPeopleEnabled", null);
        config.guestSearchEnabled = answer.optString("guestSearchEnabled", null);
        config.messagesEnabled = answer.optString("messagesEnabled", null);
        config.conversationsEnabled = answer.optString("conversationsEnabled", null);
        // Replaces any earlier config; the fetch runs first, so a failed request keeps the old
        // one.
        getModule(moduleId).config = config;
    }

    /** Signs in; on success keeps the session token and stores the credentials for the module. */
    public ServiceResult<JSONObject> login(String userName, String password) {
        ServiceResult<JSONObject> result = send("login", form("userName", userName, "password", password));
        if (result.success) {
            // The token is taken and the credentials saved only on success, so a failed attempt
            // never overwrites stored ones.
            sessionToken = result.data.optString("token");
            credentialStore.setUserName(module, userName);
            credentialStore.setPassword(module, password);
        }
        return result;
    }

    /** Sets the module's user to the signed-in member, or to null when the server has none. */
    public void loadUser(long moduleId) throws IOException, JSONException {
        // optJSONObject gives null when "user" is absent or not an object, which clears the
        // module's user; a user object without userId or userName throws instead.
        JSONObject answer = call("user", null).optJSONObject("user");
        ForumUser user = null;
        if (answer != null) {
            user = new ForumUser();
            user.userId = answer.getLong("userId");
            user.userName = answer.getString("userName");
            user.avatarUrl = answer.optString("avatarUrl", null);
            user.restricted = answer.optBoolean("restricted");
        }
        getModule(moduleId).user = user;
    }

    /** Returns true when the server confirmed the sign-out. */
    public boolean signOut(long moduleId) {
        try {
            // form() is an empty but non-null map, so this is a POST with an empty body; any
            // failure, including a missing "success" field, returns false.
            return call("signout", form()).getBoolean("success");
        } catch (Exception e) {
            ExceptionLogger.log(e);
            return false;
        }
    }

    public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
        JSONObject answer = call("statistics", null);
        ServiceResult<ForumStatistics> result = result(answer);
        // success and message come from the top level; figures are filled only when a "statistics"
        // object is present, otherwise data stays null.
        JSONObject figures = answer.optJSONObject("statistics");
        if (figures != null) {
            result.data = new ForumStatistics();
            result.data.totalThreads = figure(figures, "totalThreads");
            result.data.totalPosts = figure(figures, "totalPosts");
            result.data.totalMembers = figure(figures, "totalMembers");
            result.data.activeMembers = figure(figures, "activeMembers");
            result.data.totalOnline = figure(figures, "totalOnline");
            result.data.guestOnline = figure(figures, "guestOnline");
        }
        return result;
    }

    /** Creates a member and, on success, signs in as it. */
    public ServiceResult<JSONObject> signUp(String userName, String password, String email, String fullName) {
        ServiceResult<JSONObject> result = send("signup",
                form("userName", userName, "password", password, "email", email, "fullName", fullName));
        // A successful signup triggers a second request; the login's result is returned, so signup
        // success followed by login failure reports failure.
        return result.success ? login(userName, password) : result;
    }

    /** Asks the forum to send login help to the member with this email. */
    public ServiceResult<JSONObject> loginHelp(String email) {
        return send("loginhelp", form("email", email));
    }

    /** A call whose failure, the server's or the network's, is part of the result. */
    private ServiceResult<JSONObject> send(String path, Map<String, String> form) {
        try {
            JSONObject answer = call(path, form);
            ServiceResult<JSONObject> result = result(answer);
            result.data = answer;
            return result;
        } catch (IOException | JSONException e) {
            ExceptionLogger.log(e);
            // A new ServiceResult has success false and null data and message, so callers show
            // their default failure text.
            return new ServiceResult<>();
        }
    }

    private JSONObject call(String path, Map<String, String> form) throws IOException, JSONException {
        JsonHttp answer = JsonHttp.send(baseUrl + "/" + path, form, sessionCookie, sessionToken);
        if (answer.cookie != null) {
            sessionCookie = answer.cookie;
        }
        return answer.body;
    }

    private static Map<String, String> form(String... namesAndValues) {
        Map<String, String> form = new LinkedHashMap<>();
        // Arguments pair as name then value: form("a", "1", "b", null) gives {a=1, b=null} in that
        // order, and an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return form;
    }

    private static <T> ServiceResult<T> result(JSONObject answer) {
        ServiceResult<T> result = new ServiceResult<>();
        // optBoolean reads a missing "success" as false, and a missing message stays null rather
        // than becoming empty text.
        result.success = answer.optBoolean("success");
        result.message = answer.optString("message", null);
        return result;
    }

    private static Long figure(JSONObject figures, String name) {
        // has separates absent figures, which stay null, from present ones; optLong then gives 0
        // for a value that is not a number.
        return figures.has(name) ? figures.optLong(name) : null;
    }
}
