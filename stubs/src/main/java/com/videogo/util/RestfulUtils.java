// Stand-in for the platform SDK: its HTTP client for the platform's API at the system property videogo.api.url.
package com.videogo.util;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.BaseHeaderInfo;
import com.videogo.openapi.bean.BaseInfo;
import com.videogo.openapi.model.ApiResponse;

import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** The boolean arguments say whether to log the request and the reply body. */
public class RestfulUtils {
    /** No base URL set, or the server could not be reached or read. */
    public static final int ERROR_NETWORK = 99991;
    /** A reply without a readable meta, or one parse could not read. */
    public static final int ERROR_BAD_RESPONSE = 99992;

    private static final String TAG = "RestfulUtils";
    private static final RestfulUtils INSTANCE = new RestfulUtils();

    public static RestfulUtils getInstance() {
        return INSTANCE;
    }

    public Object post(BaseHeaderInfo header, BaseInfo info, String path, ApiResponse response, boolean log)
            throws BaseException {
        StringBuilder form = new StringBuilder();
        appendForm(form, info);
        appendForm(form, header);
        return call("POST", path, form.toString(), response, log);
    }

    public Object post(BaseHeaderInfo header, BaseInfo info, String path, ApiResponse response) throws BaseException {
        return post(header, info, path, response, false);
    }

    public Object post(BaseInfo info, String path, ApiResponse response) throws BaseException {
        return post(null, info, path, response, false);
    }

    /** pathWithQuery is sent as given; info's parameters are expected to be in it already. */
    public Object get(String pathWithQuery, BaseInfo info, ApiResponse response, boolean log) throws BaseException {
        return call("GET", pathWithQuery, null, response, log);
    }

    private Object call(String method, String path, String form, ApiResponse response, boolean log) throws BaseException {
        String base = System.getProperty("videogo.api.url");
        if (base == null || base.isEmpty()) {
            throw new BaseException("videogo.api.url is not set", ERROR_NETWORK);
        }
        if (log) {
            LogUtil.d(TAG, method + " " + path + (form == null ? "" : " " + form));
        }
        String body;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(base + path).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(method);
            if (form != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            body = in == null ? "" : readAll(in);
        } catch (IOException e) {
            LogUtil.e(TAG, method + " " + path + " failed: " + e);
            throw new BaseException(e.toString(), ERROR_NETWORK);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (log) {
            LogUtil.d(TAG, "reply " + body);
        }
        response.parseCode(body);
        try {
            return response.parse(body);
        } catch (JSONException e) {
            throw new BaseException(e.getMessage(), ERROR_BAD_RESPONSE);
        }
    }

    private static void appendForm(StringBuilder form, Object params) {
        if (params == null) {
            return;
        }
        for (Map.Entry<String, String> e : ReflectionUtils.httpParams(params).entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
