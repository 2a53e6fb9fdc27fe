/*
 * Listener contract for a meeting session. It reports speaker volume, removal from the room with
 * its reason, remote users joining and leaving, the local join succeeding, the first frame size
 * and the per-user video, audio, share and network-quality changes. It also reports device-state
 * errors and plain error codes.
 */
package com.oblatix.sdk.videotalk.meeting;

import com.oblatix.sdk.videotalk.bean.ClientJoinInfo;

/**
 * 音视频会议, 回调接口, 会在线程中抛出
 */
public interface EZRtcCallback {
    void onUserVolume(String userId, int volume);

    // 被踢出房间
    void onMoveOut(EZRtcParam.MoveRoomReason reason);

    // 远端用户变化
    void onUserQuitRoom(String userId);

    /**
     * Carries the bean form: custom id, room id, user name and whether the client is a device.
     */
    void onUserJoinRoom(ClientJoinInfo clientInfo);


    void onJoinSucceed();

    /**
     * Reports the first frame's pixel size for the user it belongs to.
     */
    void onFirstFrameDisplayed(int width, int height, String userId);

    // 远端用户状态变化, 视频状态
    void onUserVideoStateChanged(String userId, int streamState);

    // 远端用户状态变化, 音频开/关
    void onUserAudioStateChanged(String userId, boolean open);

    // 远端用户网络质量变化
    void onUserNetQualityChanged(String userId, EZRtcParam.NetQuality quality);

    // 远端分享状态
    void onShareStateChanged(String userId, boolean open);

    //设备状态错误
    void onDeviceStateError(int error, String info);

    /**
     * 音视频会议错误
     *
     * @param errorCode 错误码
     */
    void onError(int errorCode);

}
