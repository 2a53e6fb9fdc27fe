package com.oblatix.sdk.videotalk.statistics;

import com.videogo.openapi.annotation.HttpParam;

/** Rtc发送统计 */
public class RTCSendDetailStat extends ERTCDetailStatistics {

    /** 应用cpu占用率 */
    @HttpParam(name="appCpu")
    public float appCpu;

    /** 系统cpu占用率 */
    @HttpParam(name="systemCpu")
    public float systemCpu;
}
