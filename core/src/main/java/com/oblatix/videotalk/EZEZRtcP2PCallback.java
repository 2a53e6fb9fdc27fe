package com.oblatix.videotalk;

import com.oblatix.videotalk.bean.RemoteUserJoinInfo;

/**
 * 回调接口类
 */
public interface EZEZRtcP2PCallback {

    /**
     * 加入房间时通知对端信息
     * @param info
     */
    void onJoinRoom(RemoteUserJoinInfo info);

    /**
     * 用户退出通知
     *
     * p2p无
     * @param roomId
     * @param clientId
     */
    void  onQuitRoom(int roomId, int clientId);

    /**
     * 第一帧渲染时回调
     *
     * p2p无
     * @param width
     * @param height
     * @param clientId 房间内用户id，0：local视频,
     */
    void  onFirstFrameDisplayed(int width, int height, int clientId);

    /**
     * 网络状态通知回调
     *
     * 双端均可收到
     * @param accumulatedTime 卡顿时长
     * @param clientId 房间内用户id
     */
    void  onBadNet(int accumulatedTime, int clientId);

    /**
     * error回调
     *
     * @param error
     */
    void  onError(int error);

    /**
     * 通知回调
     *
     * @param notify
     */
    void  onNotify(int notify);
}
