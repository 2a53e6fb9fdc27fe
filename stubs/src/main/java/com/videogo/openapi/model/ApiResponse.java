// Stand-in for the platform SDK: turns a reply body into a result; parseCode checks meta.code first.
package com.videogo.openapi.model;

import com.videogo.exception.BaseException;
import com.videogo.util.RestfulUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiResponse {

    public abstract Object parse(String response) throws BaseException, JSONException;

    /** True when meta.code is 200; otherwise throws the server's message and code. */
    public boolean parseCode(String response) throws BaseException {
        JSONObject meta;
        try {
            meta = new JSONObject(response).getJSONObject("meta");
        } catch (JSONException | NullPointerException e) {
            throw new BaseException("bad response: " + response, RestfulUtils.ERROR_BAD_RESPONSE);
        }
        int code = meta.optInt("code");
        if (code != 200) {
            throw new BaseException(meta.optString("message"), code);
        }
        return true;
    }
}
