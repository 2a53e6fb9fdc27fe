/*
 * Keeps the running statistics for one user's stay in a room, to be reported with the fields
 * marked for HTTP. enter() records the supplier and start time, then a caller triggers the
 * accumulators once per two-second statistics period to add sent bytes and remote video seconds.
 * exit() stamps the end time, sets the exit reason and works out remote audio time. enter() must
 * come first, because calcRemoteAudioTime measures from beginTime. remoteVideoTime is private and
 * not reported; it exists only so remote audio time can be derived from it.
 */
package com.oblatix.sdk.videotalk.statistics;

import com.videogo.openapi.annotation.HttpParam;

/** Rtc主路统计 */
public class ERTCMainStat extends ERTCBaseParams {

    /**统计周期(s) */
    public static final int ERTC_STATIC_PERIOD = 2;

    /** 1 Kbps = 1024 bit/s = 128 Byte/s */
    public static final int ERTC_Kbps_TO_Bps = 1024 / 8;

    /**系统代号 */
    @HttpParam(name="systemName")
    public String systemName = "app_ertc_videoTalk_statistics";

    /**房间id */
    @HttpParam(name="roomId")
    public String roomId;
    /**用户id */
    @HttpParam(name="userId")
    public String userId;
    /**开始时间,userId 进房的时间 */
    @HttpParam(name="beginTime")
    public long beginTime;
    /**离开时间 */
    @HttpParam(name="endTime")
    public long endTime;
    /**运营商 */
    @HttpParam(name="isp")
    public String isp;
    /**IP */
    @HttpParam(name="ip")
    public String ip;
    /**省份 */
    @HttpParam(name="province")
    public String province;
    /**总发送音频通话流量,byte */
    @HttpParam(name="sendAudioBytes")
    public long sendAudioBytes;
    /**总发送视频通话流量,byte*/
    @HttpParam(name="sendVideoBytes")
    public long sendVideoBytes;
    /**接受远端音频时间 s*/
    @HttpParam(name="remoteAudioTime")
    public long remoteAudioTime;
    /**接受远端普清视频时间 s*/
    @HttpParam(name="remoteSdVideoTime")
    public long remoteSdVideoTime;
    /**接受远端高清视频时间 s*/
    @HttpParam(name="remoteHdVideoTime")
    public long remoteHdVideoTime;
    /**接受远端超高清视频时间 s*/
    @HttpParam(name="remoteHhdVideoTime")
    public long remoteHhdVideoTime;

    /**接受远端视频总时间 s*/
    private long remoteVideoTime;

    /**退出理由 */
    @HttpParam(name="exitReason")
    public int exitReason;
    /**供应商 */
    @HttpParam(name="supplier")
    public int supplier;
    /**通话SID */
    @HttpParam(name="sid")
    public String sid;
    /**网络类型 */
    @HttpParam(name="netType")
    public int netType;
    /**操作系统信息 */
    @HttpParam(name="osVersion")
    public String osVersion;
    /**设备型号信息 */
    @HttpParam(name="devModel")
    public String devModel;

    public ERTCMainStat() {
    }

    //reset 用户进房
    public void enter(int supplier) {
        this.supplier = supplier;
        beginTime = System.currentTimeMillis();
        // Starting endTime at beginTime gives a call duration of zero until the first
        // updateEndTime, so calcRemoteAudioTime never sees a stale or zero end time.
        this.endTime = beginTime;//endTime缺省等于beginTime，在updateEndTime时更新
    }

    //用户离开
    public void exit() {
        updateEndTime();
        // Leaving through exit() always records reason 1.
        exitReason = 1;
        // Recomputed after updateEndTime so the final audio time covers the whole call.
        calcRemoteAudioTime();
    }

    //每个统计周期更新
    public void accuAudioByte(int audioByte) {
        if (audioByte > 0) {
            // The input is a rate in Kbps for one period, so 64 gives 64 * 2 * 128 = 16384 bytes.
            // Zero and negative rates are ignored.
            sendAudioBytes += audioByte * ERTC_STATIC_PERIOD * ERTC_Kbps_TO_Bps;
        }
    }

    //每个统计周期更新
    public void accuVideoByte(int videoByte) {
        if (videoByte > 0) {
            // Same conversion as for audio: 500 Kbps adds 500 * 2 * 128 = 128000 bytes.
            sendVideoBytes += videoByte * ERTC_STATIC_PERIOD * ERTC_Kbps_TO_Bps;
        }
    }

    //每个统计周期更新
    public void accuRemoteVideoTime() {
        // Each call adds one full period of 2 seconds. It then refreshes the end time and the
        // audio time, so both stay current during the call.
        remoteVideoTime = remoteVideoTime + ERTC_STATIC_PERIOD;
        updateEndTime();
        calcRemoteAudioTime();
    }

    //每个统计周期更新 根据分辨率来判断
    // 普清: width * height <= 640 * 480
    // 高清: 640 * 480 < width * height <= 1280 * 720
    // 超高清: width * height > 1280 * 720
    public void accuRemoteVideoTime(int width, int height) {
        // Examples: 1280x720 = 921600 is not above the HD limit and is above 307200, so it counts
        // as HD. 640x480 = 307200 counts as SD. This overload does not change remoteVideoTime.
        int videoSize = width * height;
        if (videoSize > 1280 * 720) {
            remoteHhdVideoTime = remoteHhdVideoTime + ERTC_STATIC_PERIOD;
        } else if (videoSize <= 640 * 480) {
            remoteSdVideoTime = remoteSdVideoTime + ERTC_STATIC_PERIOD;
        } else {
            remoteHdVideoTime = remoteHdVideoTime + ERTC_STATIC_PERIOD;
        }
    }

    //更新结束时间
    public void updateEndTime() {
        endTime = System.currentTimeMillis();
    }

    //接收远端音频时间 = 通话总时长 - 接收远端视频时间
    public void calcRemoteAudioTime() {
        // Duration is truncated to whole seconds before subtracting. For example, begin 0 and end
        // 30500 ms give 30 s; with 20 s of remote video, audio time is 10 s.
        remoteAudioTime = (int) ((endTime - beginTime) / 1000 - remoteVideoTime);
    }
}
