package com.oblatix.videotalk;

import com.oblatix.videotalk.jna.BavClientAudioAvailable;
import com.oblatix.videotalk.jna.BavClientJoinInfo;
import com.oblatix.videotalk.jna.BavClientSBavLocalAudioStats;
import com.oblatix.videotalk.jna.BavClientSBavLocalVideoStats;
import com.oblatix.videotalk.jna.BavClientSBavRemoteAudioStats;
import com.oblatix.videotalk.jna.BavClientSBavRemoteVideoStats;
import com.oblatix.videotalk.jna.BavClientShareAvailable;
import com.oblatix.videotalk.jna.BavClientStatistics;
import com.oblatix.videotalk.jna.BavClientVideoAvailable;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting;

/**
 * Receives video meeting events. The Bav* arguments are JNA structures that hold native data as
 * plain Java fields.
 */
public interface EZVideoMeetingCallBack {
    /**
     * 加入房间
     *
     * @param info  房间内用户信息
     */
    void onJoinRoom(BavClientJoinInfo info);

    /**
     * 用户退出房间
     *
     * @param roomId    房间id
     * @param clientId  退出的用户id
     */
    void onQuitRoom(int roomId, int clientId);

    /**
     * 首帧显示
     *
     * @param width     宽
     * @param height    高
     * @param clientId  房间内用户id
     */
    void onFirstFrameDisplayed(int width, int height, int clientId);

    /**
     * 网络卡顿时间
     *
     * @param accumulatedTime  卡顿时长
     * @param clientId         房间内用户id
     */
    void onBadNet(int accumulatedTime, int clientId);

    /**
     * 房间内人员说话音量回调
     *
     * @param clientId  房间内用户id
     * @param volume    音量大小
     */
    void onClientVolume(int clientId, int volume);

    /**
     * 房间内人员视频是否可用
     *
     * @param videoAvailable  视频是否可用
     */
    void onClientVideoAvailable(BavClientVideoAvailable videoAvailable);

    /**
     * 房间内人员声音是否可用
     *
     * @param audioAvailable  音频是否可用
     */
    void onClientAudioAvailable(BavClientAudioAvailable audioAvailable);

    /**
     * 房间内人员分享状态
     *
     * @param shareAvailable  分享状态
     */
    void onShareStateChange(BavClientShareAvailable shareAvailable);

    /**
     * 房间内人员信息发生变化
     *
     * @param updateInfo  房间内人员信息变化
     */
    void onClientUpdated(BavClientJoinInfo updateInfo);

    /**
     * 房间内每个人的网络状态回调
     *
     * @param clientId  房间内用户id
     * @param quality   网络状态
     */
    void onClientNetQuality(int clientId, ConstVideoMeeting.NetQuality quality);

    /**
     * 当前通话的统计信息
     *
     * @param statistics  统计信息
     */
    void onNetStatistics(BavClientStatistics statistics);

    /**
     * 上麦成功
     */
    void onJoinSucceed();

    /**
     * 被踢出房间
     *
     * @param reason  被迫退出原因
     */
    void onMoveOut(ConstVideoMeeting.MoveRoomReason reason);

    /**
     * 房间内相关问题
     *
     * @param errorCode  房间内报错
     */
    void onError(int errorCode);

    /**
     * 通知消息
     *
     * @param notifyCode  通知码
     */
    void onNotify(int notifyCode);

    /**
     * 本地视频信息
     *
     * @param localVideoStats  本地视频状态
     * @param width            宽
     * @param height           高
     */
    void onLocalVideoStats(BavClientSBavLocalVideoStats localVideoStats, int width, int height);

    /**
     * 本地音频信息
     *
     * @param localAudioStats  本地音频状态
     */
    void onLocalAudioStats(BavClientSBavLocalAudioStats localAudioStats);

    /**
     * 远端视频信息
     *
     * @param remoteVideoStats  远端视频状态
     * @param width             宽
     * @param height            高
     */
    void onRemoteVideoStats(BavClientSBavRemoteVideoStats remoteVideoStats, int width, int height);

    /**
     * 远端音频信息
     *
     * @param remoteAudioStats  远端音频状态
     */
    void onRemoteAudioStats(BavClientSBavRemoteAudioStats remoteAudioStats);
}
