package com.oblatix.videotalk;

import com.oblatix.videotalk.jna.BavClientJoinInfo;

/**
 * 视频通话指令回调接口
 */
public interface EZMessageCallBack {
    void onRoomCreated(int roomId);

	/**
	 * Receives the JNA structure itself, while EZEZRtcP2PCallback.onJoinRoom receives a
	 * RemoteUserJoinInfo bean.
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
	 * 首帧视频显示
	 * @param width 视频宽度
	 * @param height 视频高度
	 * @param id 房间id，-1：local pc共享桌面视频	,0:视频
	 */
	void  onFirstFrameDisplayed(int width, int height, int id);

    /**
	 * 设备端拒绝通知回调
	 */
	void onOtherRefused();

    /**
	 * 设备端挂断通知回调
	 */
	void onOtherHangedUp();

    /**
	 * 超过预设时间没有人接听
	 */
	void onOtherNoneAnswered();

    /**
	 * 收到lucidId信息
	 * @param lucidId 线控宝序列号
	 */
	void onRcvLucidMsg(String lucidId);

	/**
	 * 网络状态通知回调
	 *
	 * @param type 网络状况
	 *             0:主动终止通话
	 *             1 : 直接挂断（断网）
	 *             2 : 暂停服务（温度高）
	 *             3 : 闹钟打断
	 */
	void onBadNet(int type);

	/**
	 * 网络状态通知回调
	 * @param netState
	 */
	void onBadNetStatistics(double netState);

	/**
	 * 参与者状态改变
	 * @param clientId 0:主叫 1:被叫 2:旁观者
	 * @param status  0: 哇哇解析成功后给的状态为0，主要表明Mic, Video ，ScreenShare可用
	 *                1: 哇哇配置信息, mic, video , screen share在timer函数中进行配置
	 *                2: 状态改变 在BAV_EVENT_BAV_CLIENT_STAT事件中设置
	 */
	void onClientStat(int clientId, int status);

    /**
     * 当有人加入房间时调用，返回已加入房间的人员信息
     *
     * @param clientUpdate
     */
    void onClientUpdated(BavClientJoinInfo clientUpdate);

	/**
	 * 错误通知
	 * @param event_code 事件码
	 * @param error_code 错误码
	 */
    void onResult(int event_code, int error_code);
}
