package com.oblatix.sdk.videotalk;

import com.oblatix.sdk.videotalk.statistics.ERTCDetailStatistics;
import com.oblatix.sdk.videotalk.statistics.ERTCMainStat;

/**
 * 音视频通话统计接口
 */
public abstract class RtcStatisticListener {

    /**
     * 完整的统计数据, 时间间隔由基本参数设置决定
     *
     * @param mainStat 完整统计信息
     */
    public void onMainStatistics(ERTCMainStat mainStat) {

    }

    /**
     * 每秒的统计数据, 每秒触发一次
     *
     * @param detailStatistics 每秒统计信息
     */
    public void onDetailStatistics(ERTCDetailStatistics detailStatistics) {

    }
}
