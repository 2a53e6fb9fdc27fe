/*
 * Puts a video meeting engine behind one public entry point. Every method passes its arguments
 * unchanged to a single implementation object built in the constructor, and any return value comes
 * back from that object as is. The only state kept here is that reference, so any required order
 * of setup, entering a room, media control and release is not checked in this class. The nested
 * listener interfaces give callers an integer result for starting audio and for screen sharing.
 */
package com.oblatix.videotalk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Surface;

import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.configuration.CameraConfiguration;
import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.ui.CameraLivingView;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting;
import com.oblatix.videotalk.videomeeting.VideoMeetingParam;

public class EZVideoMeeting {
    /**
     * The only field. The constructor sets it and no method reassigns it, so all calls on one
     * instance reach the same implementation object.
     */
    private EZVideoMeetingImpl impl;

    public EZVideoMeeting(Context context) {
        // The Context goes straight to the implementation, and this constructor does not check it
        // for null.
        impl = new EZVideoMeetingImpl(context);
    }

    public void setLogPrintEnable(boolean enable) {
        impl.setLogPrintEnable(enable);
    }

    public void setCameraLivingView(CameraLivingView cameraLivingView) {
        impl.setCameraLivingView(cameraLivingView);
    }

    /**
     * 设置远端窗口流到对应surface中
     *
     * @param surface
     * @param clientId
     * @param streamType
     * @return 0 success
     * -1 参数异常
     */
    public int setRemoteWindow(Surface surface, int clientId, ConstVideoMeeting.StreamState streamType) {
        // The int status code from the implementation comes back unchanged. This method adds no
        // argument checks of its own.
        return impl.setRemoteWindow(surface, clientId, streamType);
    }

    /**
     * 设置本地显示画面
     */
    public void setLocalView(Surface surface, int width, int height) {
        impl.setLocalView(surface, width, height);
    }

    // 加入房间
    public void enterMeeting(VideoMeetingParam param) {
        impl.enterMeeting(param);
    }

    // 退出房间
    public void exitMeeting() {
        impl.exitMeeting();
    }

    /**
     * 解散房间
     *
     * @note 解散房间之后房间内其他人都会退出
     */
    public void dissolveMeeting() {
        impl.dissolveMeeting();
    }

    /**
     * 开启视频采集
     *
     * @note 或发布大流
     */
    public void startVideo() {
        impl.startVideo();
    }

    /**
     * 停止视频采集
     *
     * @note 或停止发布大流
     */
    public void stopVideo() {
        impl.stopVideo();
    }

    /**
     * 开启小流发送
     *
     * @note 该接口为了兼容多流功能，不对外展示
     */
    public void startSmallVideo() {
        impl.startSmallVideo();
    }

    /**
     * 停止小流采集
     * <p>
     * 该接口为了兼容多流功能，不对外展示
     */
    public void stopSmallVideo() {
        impl.stopSmallVideo();
    }

    /**
     * Callback type that is passed through startAudio unchanged. Its int argument carries whatever
     * result the implementation reports for starting audio.
     */
    public interface OnAudioStartListener{
        void onAudioStartResult(int result);
    }
    public void startAudio(OnAudioStartListener onAudioStartListener) {
        // The listener reference is forwarded as given, and this class keeps no copy of it.
        impl.startAudio(onAudioStartListener);
    }

    public void stopAudio() {
        impl.stopAudio();
    }

    /**
     * 镜头方向
     *
     * @param previewConfiguration 相机配置
     */
    public void setPreviewConfig(CameraConfiguration previewConfiguration) {
        impl.setPreviewConfig(previewConfiguration);
    }

    /**
     * 可以在推流动作前和中对视频进行配置
     *
     * @param videoConfiguration 视频配置
     */
    public void setVideoConfig(VideoConfiguration videoConfiguration) {
        impl.setVideoConfig(videoConfiguration);
    }

    /**
     * 可以在推流动作前和中对视频进行配置
     *
     * @param videoConfiguration 视频配置
     */
    public void setSmallVideoConfig(VideoConfiguration videoConfiguration) {
        impl.setSmallVideoConfig(videoConfiguration);
    }

    /**
     * 可以在推流动作前和中对音频进行配置
     *
     * @param audioConfiguration 音频配置
     */
    public void setAudioConfiguration(AudioConfiguration audioConfiguration) {
        impl.setAudioConfiguration(audioConfiguration);
    }


    // 分享屏幕相关
    /**
     * 设置分享屏幕视频质量
     */
    public void setShareScreenConfig(VideoConfiguration videoConfiguration) {
        impl.setShareScreenConfig(videoConfiguration);
    }

    /**
     * Callback type that is passed through startShareScreen unchanged, to report the screen share
     * result as an int.
     */
    public interface OnScreenStartListener{
        void onScreenShareResult(int result);
    }
    /**
     * 开启分享屏幕
     *
     * @note 中途会弹出权限窗口
     */
    public void startShareScreen(Activity activity, int requestMediaProjection,
                                 String shareName, OnScreenStartListener onScreenStartListener) {
        // All four arguments go to the implementation unchanged. The same requestMediaProjection
        // value is the one callers later compare against in onActivityResult.
        impl.startShareScreen(activity, requestMediaProjection, shareName, onScreenStartListener);
    }

    /**
     * 弹出的权限窗口选择同意的时候需要使用此接口来进行回调
     *
     * @note 需要在Activity的onActivityResult中调用
     * @note requestCode为startShareScreen中requestMediaProjection
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code is forwarded, including ones unrelated to screen sharing, because
        // this method does no filtering on requestCode itself.
        impl.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 停止分享屏幕
     *
     * @note 暂时未考虑到Android在分享窗口模式下旋转需求
     */
    public void stopShareScreen() {
        impl.stopShareScreen();
    }


    public void setMsgCallBack(EZVideoMeetingCallBack callback) {
        // The callback is handed over directly, with no null check or wrapping in this class.
        impl.setMsgCallBack(callback);
    }

    public void setLogCallback(EZLogCallback logCallback) {
        impl.setLogCallback(logCallback);
    }

    public int getRoomId() {
        // Like the other getters below, this method caches nothing here and returns whatever the
        // implementation reports at call time.
        return impl.getRoomId();
    }

    public int getSelfId() {
        return impl.getSelfId();
    }

    public int getShareId() {
        return impl.getShareId();
    }

    public ConstVideoMeeting.NetQuality getNetQuality() {
        return impl.getNetQuality();
    }

    /**
     * 获取当前质量统计信息
     */
    public String getStatistics() {
        // The statistics string comes back exactly as the implementation builds it. This class
        // does no parsing or formatting.
        return impl.getStatistics();
    }

    public void release() {
        // Release is forwarded directly. The impl reference stays set afterwards, and this class
        // keeps no flag that marks the instance as released.
        impl.release();
    }

}
