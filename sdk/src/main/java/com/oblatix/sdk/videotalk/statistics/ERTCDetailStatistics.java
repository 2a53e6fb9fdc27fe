package com.oblatix.sdk.videotalk.statistics;

import com.videogo.openapi.annotation.HttpParam;

/**Rtc统计 */
public abstract class ERTCDetailStatistics extends ERTCBaseParams {


    /**系统代号 */
    @HttpParam(name="systemName")
    public String systemName;

    /**通话SID */
    @HttpParam(name="sid")
    public String sid;
    /**房间id */
    @HttpParam(name="roomId")
    public String roomId;
    /**用户id */
    @HttpParam(name="userId")
    public String userId;
    /**数据上报时间 */
    @HttpParam(name="dataTime")
    public long dataTime = System.currentTimeMillis();

    /** 媒体类型 */
    @HttpParam(name="mediaType")
    public int mediaType;

    /** RTC统计数据 */
    @HttpParam(name="rtcStats")
    public String rtcStats;
}
