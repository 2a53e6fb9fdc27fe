package com.oblatix.sdk.videotalk.meeting;

/** 会议 SDK 的日志回调 */
public interface EZRtcLogCallback {
    void onRecvLog(String log);
}
