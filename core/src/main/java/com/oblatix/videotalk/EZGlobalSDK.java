/*
 * Static switches for SDK logging that act on both the Java logger and the native library reached
 * through JNA. They also set the native core's log level and route log lines from both sides to
 * one app callback. Java-side lines reach that callback tagged 0 and native lines tagged 1.
 */
package com.oblatix.videotalk;

import com.oblatix.mediarecoder.utils.LogUtil;
import com.oblatix.videotalk.jna.VideoTalkLogCallback;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting;
import com.sun.jna.Pointer;

public class EZGlobalSDK {
    /**
     * Held in a static field so the JNA callback object stays reachable while native code may
     * still call it; JNA does not keep a reference to it on its own.
     */
    private static VideoTalkLogCallback mVideoTalkLogCallback;
    private static EZLogCallback mEZLogCallback;

    /**
     * 设置是否打印视频通话的Java层log
     *
     * @param enable
     */
    public static void setLogPrintEnable(boolean enable){
        LogUtil.setLogPrintEnable(enable);

        JNAApi.sJNAApi.ez_talk_setLogPrintEnable(enable);
    }

    /**
     * 设置videoTalk Bav核心模块日志等级
     * @param logLevel 日志等级
     */
    public static void setBavLevel(ConstVideoMeeting.BavLogLevel logLevel){
        JNAApi.sJNAApi.ez_set_bavLogLevel(logLevel.getValue());
    }

    /**
     * 设置videotalk日志回调
     * @param callBack
     */
    public static void setLogCallback(final EZLogCallback callBack){
        mEZLogCallback = callBack;

        LogUtil.setLogCallback(new LogUtil.LogCallback() {
            @Override
            public void onRcvLog(String log) {
                if (mEZLogCallback != null) {
                    mEZLogCallback.onRcvLog(0, log);
                }
            }
        });

        // A null callback unregisters the native hook and drops its reference, while the Java-side
        // wrapper stays installed but forwards nothing as long as the field is null.
        if (mEZLogCallback == null) {
            JNAApi.sJNAApi.ez_talk_setLogCallback(null);
            mVideoTalkLogCallback = null;
        } else {
            mVideoTalkLogCallback = new VideoTalkLogCallback() {

                @Override
                public void onLog(Pointer pData) {
                    if (mEZLogCallback == null) {
                        return;
                    }

                    String log = pData.getString(0);
                    if (log != null && mEZLogCallback != null) {
                        mEZLogCallback.onRcvLog(1, log);
                    }
                }
            };

            JNAApi.sJNAApi.ez_talk_setLogCallback(mVideoTalkLogCallback);
        }
    }
}
