package com.oblatix.sdk.videotalk.statistics;

import com.videogo.openapi.annotation.HttpParam;

/** Rtc接收统计 */
public class RTCRecvDetailStat extends ERTCDetailStatistics {

    /** 远端用户id */
    @HttpParam(name="remoteUserId")
    public String remoteUserId;
}
