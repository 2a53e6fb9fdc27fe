package com.oblatix.sdk.videotalk.ezdclog;

import com.videogo.ezdclog.params.BaseParams;
import com.videogo.openapi.annotation.HttpParam;

import java.util.UUID;

/**
 * Parameters shared by every statistics record of one call. sid is made once, when the object
 * is made, so each call (each EZRtcImpl) gets its own.
 */
public class EZLogRtcStatisticsParams extends BaseParams {
    // 通话SID
    @HttpParam(name = "sid")
    public String sid = UUID.randomUUID().toString();
}
