/*
 * Performs one blocking HTTP exchange: it adds the cookie and token headers when given,
 * form-encodes the fields when a map is passed, reads the whole answer as UTF-8 JSON and keeps the
 * name=value part of any Set-Cookie header. The connection is disconnected whether the exchange
 * succeeds or throws.
 */
package com.wellaren.service;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** One HTTP request to a JSON server: a POST of form fields, or a GET when there are none. */
public final class JsonHttp {
    public JSONObject body;
    /** The session cookie that the server set ("name=value"), or null. */
    public String cookie;

    public static JsonHttp send(String url, Map<String, String> form, String cookie, String token)
            throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Each limit is 10000 ms, so an unreachable server fails with an IOException after about
        // 10 seconds of connecting.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        if (token != null) {
            connection.setRequestProperty("X-Session-Token", token);
        }
        try {
            if (form != null) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> field : form.entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    // Nulls go out as empty values: {"userName": "a b", "password": null} encodes
                    // to userName=a+b&password=.
                    String value = field.getValue() == null ? "" : field.getValue();
                    body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(value, "UTF-8"));
                }
                // Enabling output turns the request into a POST; without a form it stays a GET.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            // For an error status such as 404 or 500, getInputStream throws an IOException, so
            // only successful answers are parsed.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            JsonHttp result = new JsonHttp();
            result.body = new JSONObject(text.toString("UTF-8"));
            String setCookie = connection.getHeaderField("Set-Cookie");
            // Only the part before the first ';' is kept, so "sid=abc; Path=/" yields "sid=abc".
            result.cookie = setCookie == null ? null : setCookie.split(";")[0];
            return result;
        } finally {
            connection.disconnect();
        }
    }
}
