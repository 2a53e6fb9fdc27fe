/*
 * Exposes a room-based audio and video API through one EZRtcImpl per instance, plus one static log
 * switch that goes to EZGlobalSDK. A caller builds it from a Context. It can then register message
 * and log callbacks, set camera, encode and audio parameters, order, enter, exit or dissolve
 * rooms, and bind Surfaces for the local, remote and screen-share views. Devices are added to or
 * removed from a room with an explicit roomId, serial and channel. The class holds no checks or
 * state of its own; results, exceptions and callbacks are whatever the implementation produces.
 */
package com.oblatix.sdk.videotalk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Surface;

import com.oblatix.sdk.videotalk.meeting.EZRtcCallback;
import com.oblatix.sdk.videotalk.meeting.EZRtcImpl;
import com.oblatix.sdk.videotalk.meeting.EZRtcLogCallback;
import com.oblatix.sdk.videotalk.meeting.EZRtcParam;
import com.oblatix.videotalk.EZGlobalSDK;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting;
import com.videogo.exception.BaseException;

/**
 * Thin public facade. Every instance method delegates to the EZRtcImpl created in the constructor.
 */
public class EZRtc {
    /**
     * Set once in the constructor and never reassigned or cleared, so every call on one instance,
     * including those after release, reaches the same implementation object.
     */
    private EZRtcImpl impl;

    /**
     * Static and global: it applies through EZGlobalSDK to every instance.
     */
    public static void setLogPrintEnable(boolean enable) {
        EZGlobalSDK.setLogPrintEnable(enable);
    }

    /**
     * Unlike setLogPrintEnable, this level is set on this instance's implementation only.
     */
    public void setBavLevel(ConstVideoMeeting.BavLogLevel level) {
        impl.setBavLevel(level);
    }

    /**
     * The context is handed straight to the implementation; no null check is made here.
     */
    public EZRtc(Context context) {
        impl = new EZRtcImpl(context);
    }

    public void setMsgCallback(EZRtcCallback callback) {
        impl.setMsgCallback(callback);
    }

    public void setLogCallback(EZRtcLogCallback callback) {
        impl.setLogCallback(callback);
    }

    public void setDebugPath(String path) {
        impl.setDebugPath(path);
    }

    public void setCameraParameters(EZRtcParam.CameraParam cameraParams) {
        impl.setCameraParameters(cameraParams);
    }

    public void setVideoEncodeParam(EZRtcParam.EncodeParam param) {
        impl.setVideoEncodeParam(param);
    }

    public void setSmallVideoEncodeParam(EZRtcParam.EncodeParam param) {
        impl.setSmallVideoEncodeParam(param);
    }

    public void setScreenShareEncodeParam(EZRtcParam.ScreenEncodeParam param) {
        impl.setScreenShareEncodeParam(param);
    }

    public void setAudioEncodeType(int type) {
        impl.setAudioEncodeType(type);
    }

    /**
     * Errors from the platform call surface as BaseException rather than as a callback.
     */
    public int orderRoom(String userId, String password, int limit) throws BaseException {
        // The int returned by the implementation is passed back unchanged.
        return impl.orderRoom(userId, password, limit);
    }

    /**
     * Like orderRoom, this declares BaseException; exitRoom and dissolveRoom declare no checked
     * exception.
     */
    public void enterRoom(String appId, int roomId, String password, String userId) throws BaseException {
        impl.enterRoom(appId, roomId, password, userId);
    }

    public void exitRoom() {
        impl.exitRoom();
    }

    public void dissolveRoom() {
        impl.dissolveRoom();
    }

    /**
     * Screen sharing is requested through the given activity and requestCode. The host activity
     * must pass its result back through onActivityResult.
     */
    public void startScreenShareWithName(final Activity activity, final int requestCode, String shareName, final OnApplyResultListener listener) {
        impl.startScreenShareWithName(activity, requestCode, shareName, listener);
    }

    public void stopScreenShare() {
        impl.stopScreenShare();
    }

    /**
     * Forward the host activity's onActivityResult here, so a pending screen share request can
     * complete.
     */
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        impl.onActivityResult(requestCode, resultCode, data);
    }

    public void setLocalWindow(Surface surface, int width, int height) {
        impl.setLocalWindow(surface, width, height);
    }

    /**
     * A remote view is chosen by both userId and streamType, so one user can have a Surface per
     * stream type.
     */
    public void setRemoteWindow(Surface surface, String userId, EZRtcParam.StreamType streamType) {
        impl.setRemoteWindow(surface, userId, streamType);
    }

    public void setScreenShareWindow(Surface surface) {
        impl.setScreenShareWindow(surface);
    }

    public void enableLocalVideo(boolean enable) {
        impl.enableLocalVideo(enable);
    }

    public void enableLocalSmallVideo(boolean enable) {
        impl.enableLocalSmallVideo(enable);
    }

    public void enableLocalAudio(boolean enable, OnApplyResultListener listener) {
        impl.enableLocalAudio(enable, listener);
    }

    public void switchCamera() {
        impl.switchCamera();
    }

    /**
     * Takes the room and device explicitly, so it does not depend on a room this instance has
     * entered.
     */
    public void deviceEnterRoom(int roomId, String serial, int chan, EZRtcParam.StreamType streamType, EZRtcParam.JoinAVMode joinAVMode, int maxActiveSeconds) {
        impl.deviceEnterRoom(roomId, serial, chan, streamType, joinAVMode, maxActiveSeconds);
    }

    public void deviceKickoutRoom(int roomId, String serial, int chan) {
        impl.deviceKickoutRoom(roomId, serial, chan);
    }

    /**
     * The implementation field is kept after this call, so later calls still go to the released
     * implementation.
     */
    public void release() {
        impl.release();
    }

    /**
     * Receives a single success flag, as used by startScreenShareWithName and enableLocalAudio.
     */
    public interface OnApplyResultListener {
        void onResult(boolean result);
    }
}
