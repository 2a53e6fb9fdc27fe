// Stand-in for the platform SDK: its entry point for GET calls and device players.
package com.videogo.openapi;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZQosParams;
import com.videogo.openapi.model.ApiResponse;
import com.videogo.util.RestfulUtils;

public class EzvizAPI {
    private static final EzvizAPI INSTANCE = new EzvizAPI();

    public static EzvizAPI getInstance() {
        return INSTANCE;
    }

    public Object get(String path, ApiResponse response) throws BaseException {
        return RestfulUtils.getInstance().get(path, null, response, false);
    }

    public EZPlayer createPlayer(String deviceSerial, int channelNo, EZQosParams qosParams) {
        return new EZPlayer(deviceSerial, channelNo, qosParams);
    }
}
