package com.oblatix.videotalk;

import com.oblatix.videotalk.jna.BavClientAudioAvailable;
import com.oblatix.videotalk.jna.BavClientShareAvailable;
import com.oblatix.videotalk.jna.BavClientVideoAvailable;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting;

// 会议事件回调
public interface EZVideoMeetingCallBack {
    // 加入房间成功
    void onJoinRoom(JNAApi.BavJoinInfo info);

    // 退出房间
    void onQuitRoom(int error, int reason);

    // 首帧显示
    void onFirstFrameDisplayed(int clientId, int width, int height);

    // 出现劣质网络
    void onBadNet(int clientId, int delay);

    // 通话音量
    void onClientVolume(int clientId, int volumne);

    // 房间信息报告
    void onClientVideoAvailable(BavClientVideoAvailable data);

    /**
     * This is the audio counterpart of onClientVideoAvailable.
     */
    void onClientAudioAvailable(BavClientAudioAvailable data);

    /**
     * Reports changes to screen sharing state.
     */
    void onShareStateChange(BavClientShareAvailable data);

    /**
     * Uses the same BavJoinInfo type as onJoinRoom to report a changed client.
     */
    void onClientUpdated(JNAApi.BavJoinInfo info);

    void onClientNetQuality(int clientId, ConstVideoMeeting.NetQuality quality);

    void onJoinSucceed();//通知用户已经如房间，但无实际音视频数据事件。

    /**
     * The reason is a ConstVideoMeeting.MoveRoomReason value.
     */
    void onMoveOut(ConstVideoMeeting.MoveRoomReason code);

    void onError(int error);

    void onNotify(int code);
}
