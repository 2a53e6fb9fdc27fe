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
     * @param clientId
     * @param type
     */
    void  onQuitRoom(int clientId, int type);

    /**
     * 第一帧渲染时回调
     *
     * p2p无
     * @param id 房间id，0：local视频,
     * @param width
     * @param height
     */
    void  onFirstFrameDisplayed(int id, int width, int height);

    /**
     * 网络状态通知回调
     *
     * 双端均可收到
     * @param level 网络状况等级
     *              0:网络良好
     *              1:网络较差,请检查网络
     */
    void  onBadNet(int status, int level);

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
