package com.oblatix.videotalk;

/**
 * 功能描述： 消息回调
 */
public interface EZMessageCallBack {

    /**
     * 房间创建完成
     *
     * @param result 创建房间返回结果
     */
    void onRoomCreated(int result);

    /**
     * 其他端加入通话回调
     */
    void onJoinRoom(int result, int i, String s);

    /**
     * 其他端退出房间回调
     */
    void onQuitRoom(int result, int i);

    /**
     * 首帧显示时间上报
     */
    void onFirstFrameDisplayed(int i, int iFrameRed, int iFrameGreen);

    /**
     * 对方挂断
     */
    void onOtherHangedUp();

    /**
     * 对方拒绝接听
     */
    void onOtherRefused();

    /**
     * 对方无应答
     */
    void onOtherNoneAnswered();

    /**
     * 收到消息
     */
    void onRcvLucidMsg(String msg);

    /**
     * 网络差回调
     */
    void onBadNet(int level);

    /**
     * 网络差，统计一段时间内网络延迟情况
     */
    void onBadNetStatistics(double statistics);

    /**
     * 发生错误
     */
    void onResult(int errorCode, int sdkErrorCode);

}
