/*
 * Requests a new stream token from the platform's streaming token endpoint on every call, posting
 * an empty BaseInfo and parsing the JSON reply in place. A meta code of 200 yields data.token, or
 * null when data or token is absent. Any other code becomes a BaseException that carries meta's
 * message and code.
 */
package com.oblatix.sdk.videotalk.common;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.BaseInfo;
import com.videogo.openapi.model.ApiResponse;
import com.videogo.util.RestfulUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** 向平台申请取流 token，每次调用都申请一个新的 */
public class StreamTokenManager {
    private static final StreamTokenManager INSTANCE = new StreamTokenManager();

    public static StreamTokenManager getInstance() {
        return INSTANCE;
    }

    /** Returns null when the reply holds no token; a rejected request throws BaseException. */
    public String getToken() throws BaseException {
        return (String) RestfulUtils.getInstance().post(new BaseInfo() {
        }, "/api/v3/streaming/token", new ApiResponse() {
            @Override
            public Object parse(String response) throws BaseException, JSONException {
                JSONObject rootObject = new JSONObject(response);
                JSONObject meta = rootObject.optJSONObject("meta");
                // A missing meta is read as an empty object, so the code reads 0 and the reply is
                // rejected with an empty message instead of failing on a null.
                if (meta == null) {
                    meta = new JSONObject();
                }
                int code = meta.optInt("code");
                if (code == 200) {
                    JSONObject data = rootObject.optJSONObject("data");
                    return data == null ? null : data.optString("token", null);
                } else {
                    throw new BaseException(meta.optString("message"), code);
                }
            }
        });
    }
}
