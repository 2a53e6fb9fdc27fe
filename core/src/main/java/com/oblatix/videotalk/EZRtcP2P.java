/*
 * Public entry point for a peer-to-peer video talk. Every method except setLogPrintEnable forwards
 * to the one EZRtcP2PImpl created in the constructor, which holds all state; this class adds none
 * of its own. setLogPrintEnable toggles the Java and native logging switches directly.
 */
package com.oblatix.videotalk;

import android.content.Context;
import android.view.Surface;

import com.oblatix.mediarecoder.configuration.CameraConfiguration;
import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.utils.LogUtil;
import com.oblatix.videotalk.p2ptalk.P2PPunchInfoResp;
import com.oblatix.videotalk.p2ptalk.P2PTalkParam;

public class EZRtcP2P {
    /**
     * The side of the punch the local end takes; it is passed straight to getPunchInfo.
     */
    public enum EZ_P2P_ROLE {
        P2P_ROLE_RECV,
        P2P_ROLE_SEND,
    }

    private EZRtcP2PImpl impl;

    public EZRtcP2P(Context context) {
        impl = new EZRtcP2PImpl(context);
    }

    /**
     * 设置是否打印视频通话的Java层log
     * @param enable
     */
    public void setLogPrintEnable(boolean enable){
        // These are static and JNA-singleton calls, so the setting applies to every instance, not
        // just this one.
        LogUtil.setLogPrintEnable(enable);
        JNAApi.sJNAApi.ez_talk_setLogPrintEnable(enable);
    }

    /**
     * 设置本地画面显示窗口
     *
     * @param local surface
     */
    public void setLocalWindow(Surface local, int w, int h) {
        impl.setLocalWindow(local, w, h);
    }

    /**
     * 设置相机配置
     */
    public void setCameraConfiguration(CameraConfiguration cameraConfiguration) {
        impl.setCameraConfiguration(cameraConfiguration);
    }

    /**
     * 设置视频配置
     *
     * @param videoConfig 视频配置
     */
    public void setVideoConfiguration(VideoConfiguration videoConfig) {
        impl.setVideoConfiguration(videoConfig);
    }

    /**
     * 是否开启音视频发送
     *
     * @param audioOpen 是否开启音频
     * @param videoOpen 是否开启视频
     */
    public void configAV(boolean audioOpen, boolean videoOpen) {
        impl.configAV(audioOpen, videoOpen);
    }


    /**
     * 切换摄像头
     */
    public void switchCamera() {
        impl.switchCamera();
    }

    /**
     * 设置远端画面播放窗口
     *
     * @param remote surface
     */
    public void setRemoteWindow(Surface remote) {
        impl.setRemoteWindow(remote);
    }

    /**
     * 设置p2p打洞使用的本地ip
     * @param localIP 本地ip
     */
    public void setLocalIP(String localIP) {
        impl.setLocalIP(localIP);
    }

    /**
     * 开始p2p打洞
     * @param param  打洞参数
     * @return 错误码
     */
    public int start(P2PTalkParam param) {
        // Returns the implementation's error code unchanged.
        return impl.start(param);
    }

    /**
     * 停止p2p打洞
     * @param stopReason
     */
    public void stop(int stopReason) {
        impl.stop(stopReason);
    }

    public P2PPunchInfoResp getPunchInfo(EZ_P2P_ROLE role) {
        return impl.getPunchInfo(role);
    }

    /**
     * 信令服务器下发peer_connection
     */
    public void setPeerConnection(byte[] data) {
        impl.setPeerConnection(data);
    }

    public void setMsgCallBack(EZEZRtcP2PCallback callBack){
        impl.setMsgCallBack(callBack);
    }

    /**
     * 设置日志回调
     * @param callback
     */
    public void setLogCallback(EZLogCallback callback){
        impl.setLogCallback(callback);
    }

    /**
     * Forwards the target path for a local recording; stopLocalVideoRecord ends it.
     */
    public void startLocalVideoRecord(String path) {
        impl.startLocalVideoRecord(path);
    }

    /**
     * 停止本地录像
     */
    public void stopLocalVideoRecord() {
        impl.stopLocalVideoRecord();
    }

    /**
     * 释放资源
     */
    public void  release() {
        // Releases the implementation's resources; this facade keeps its reference afterwards.
        impl.release();
    }
}
