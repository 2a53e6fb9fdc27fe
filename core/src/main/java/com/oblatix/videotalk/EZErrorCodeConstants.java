/*
 * Error codes the video-talk SDK reports, grouped by numeric base so a code's range tells where it
 * came from. Capture failures sit on 10000 for audio and 20000 for video, so an audio permission
 * failure is 10000 + 152 = 10152 and a video one is 20153. Connection and call codes add a small
 * offset to 50000, with each hundred-block covering one source. The class also exposes the
 * constants of the capture-and-encode interface it implements, so callers can read both sets
 * through this one class name.
 */
package com.oblatix.videotalk;

import com.oblatix.mediarecoder.CaptureAndEncodeErrorConstants;

/**
 * @Description: EZVideoTalkSDK错误码常量定义类
 */
public class EZErrorCodeConstants implements CaptureAndEncodeErrorConstants {

	/**
	 * 音频采集失败
	 */
	public final static int AUDIO_CAPTURE = 10000;

	/**
	 * 音频未授权
	 */
	public final static int AUDIO_CAPTURE_AUTHORIZE_FAILED = AUDIO_CAPTURE + 152;

	/**
	 * 视频采集失败
	 */
	public final static int VIDEO_CAPTURE = 20000;

	/**
	 * 视频未授权
	 */
	public final static int VIDEO_CAPTURE_AUTHORIZE_FAILED = VIDEO_CAPTURE + 153;

	/**
	 * SDK客户端错误
	 */
	public final static int CLIENT_ERROR = 3;

	/**
	 * Package-private base for the connection and call codes; callers outside the package only see
	 * the sums. Subtracting 50000 gives the group: remainder 6–23 client-side events, 101–106
	 * device refusals, 201–205 device disconnects, 301–305 responses to the open-talk request,
	 * 501–503 gateway server, 601–606 video meeting, 701–704 p2p punching and decoding. For
	 * example 50018 leaves 18, the client authentication failure, while 50503 leaves 503, the
	 * gateway authentication failure.
	 */
	static final int NPQ_OFFSET = 50000;

	/*客户端错误(5+3)*/
	/**  连接服务器失败*/
	public final static int BAV_CLIENT_EVENT_CONNECT_FAIL = NPQ_OFFSET + 6;
	/**  用户连接关闭*/
	public final static int BAV_CLIENT_EVENT_CONNECTION_CLOSE = NPQ_OFFSET + 7;
	/**  客户端与流媒体的连接非正常关闭*/
	public final static int BAV_CLIENT_EVENT_KEEPALIVE_TIMEOUT = NPQ_OFFSET + 8;
	/**  拒绝用户加入房间*/
	public final static int BAV_CLIENT_EVENT_REFUSE_JOIN_ROOM = NPQ_OFFSET + 9;
	/**  房间其他人导致的网络断开*/
	public final static int BAV_CLIENT_EVENT_OTHER_DISCONNECT = NPQ_OFFSET + 10;
	/**  房间对象不存在*/
	public final static int BAV_CLIENT_EVENT_ROOM_INVALID = NPQ_OFFSET + 11;
	/**  命令超时*/
	public final static int BAV_CLIENT_EVENT_CMD_TIMEOUT = NPQ_OFFSET + 12;
	/**  连接服务器UDP协议超时握手回应失败*/
	public final static int BAV_CLIENT_EVENT_UDP_FAIL = NPQ_OFFSET + 13;
	/**  连接vtm失败*/
	public static final int BAV_CLIENT_EVENT_CONNECT_VTM_FAIL = NPQ_OFFSET + 14;
	/**  等待vtm响应超时*/
	public static final int BAV_CLIENT_EVENT_VTM_TIMEOUT = NPQ_OFFSET + 15;
	/**  等待设备响应超时*/
	public static final int BAV_CLIENT_EVENT_DEV_RSP_TIMEOUT = NPQ_OFFSET + 16;
	/**  房间号已满*/
	public final static int BAV_CLIENT_EVENT_ROOMID_FULL = NPQ_OFFSET + 17;
	/**  认证失败*/
	public final static int BAV_CLIENT_EVENT_AUTH_FAIL = NPQ_OFFSET + 18;
	/**  房间号已经存在*/
	public final static int BAV_CLIENT_EVENT_ROOM_IS_EXIST = NPQ_OFFSET + 19;
	/**  设备不在线*/
	public final static int BAV_CLIENT_EVENT_DEV_OFFLINE = NPQ_OFFSET + 20;
	/**  用户主动终止通话*/
	public final static int BAV_CLIENT_EVENT_USER_STOPS = NPQ_OFFSET + 21;
	/**  bav主动终止通话*/
	public final static int BAV_CLIENT_EVENT_BAV_STOPS = NPQ_OFFSET + 22;
	/**  无人接听*/
	public final static int BAV_CLIENT_EVENT_NO_ONE_ANSWERED = NPQ_OFFSET + 23;


	/*设备端错误(101-199)*/
	/**  拒绝//设备端错误*/
	public static final int BAV_CLIENT_EVENT_STOP_REFUSE = NPQ_OFFSET + 101;
	/**  无人应答//设备端错误*/
	public static final int BAV_CLIENT_EVENT_STOP_NOANSWER = NPQ_OFFSET + 102;
	/**  忙//设备端错误*/
	public static final int BAV_CLIENT_EVENT_STOP_CALLING = NPQ_OFFSET + 103;
	/**  温度高*/
	public static final int BAV_CLIENT_EVENT_STOP_TEMPERATURE_HIGH = NPQ_OFFSET + 104;
	/**  开摄像头失败//设备端错误*/
	public final static int BAV_CLIENT_EVENT_STOP_OPEN_CAMERA_FAIL = NPQ_OFFSET + 105;
	/**  在对讲中*/
	public static final int BAV_CLIENT_EVENT_STOP_BVING = NPQ_OFFSET + 106;

	/*设备断开(201-299)*/
	/**  设备断开，意外状态断开*/
	public static final int BAV_CLIENT_EVENT_STOP_DISCONNECT = NPQ_OFFSET + 201;
	/**  设备断开，直接挂断*/
	public static final int BAV_CLIENT_EVENT_STOP_DISCONNECTINTG = NPQ_OFFSET + 202;
	/**  设备温度升高，设备端暂停服务*/
	public final static int BAV_CLIENT_EVENT_STOP_TEMPERATURE_HIGHING = NPQ_OFFSET + 203;
	/**  闹钟打断  */
	public static final int BAV_CLIENT_EVENT_STOP_ALARM_CLOCK_BREAK = NPQ_OFFSET + 204;
	/**  来电打断  */
	public static final int BAV_CLIENT_EVENT_STOP_CALL_BREAK = NPQ_OFFSET + 205;

	//（错误码的前三位（503）记录服务器返回码（后3位为预留扩充码位...）；具体返回码的错误日志，最后增加日志提示）
	/**
	 * 请求BAV_TALK_RET_INGTALK打开会话命令的失败回响应
	 */
	public final static int BAV_CLIENT_EVENT_TALK_TALKING = NPQ_OFFSET + 301;

	/**
	* 请求BAV_TALK_RET_INGTALK打开会话命令的失败回响应
	*/
	public final static int BAV_CLIENT_EVENT_TALK_OPR_OR_CRYT_NO_MATCH = NPQ_OFFSET + 302;

	/**
	 * 请求BAV_TALK_RET_INGTALK打开会话命令的失败回响应
	 */
	public final static int BAV_CLIENT_EVENT_TALK_PRIVACY_COVER = NPQ_OFFSET + 304;

	/**
	 * 请求BAV_TALK_RET_INGTALK打开会话命令的失败回响应
	 */
	public final static int BAV_CLIENT_EVENT_TALK_DEV_CONN_ERR = NPQ_OFFSET + 305;

	/*设备线控宝服务端错误(501-599)*/
	/** 设备序列号正在通话中*/
	public final static int BAV_CLIENT_EVENT_SDGW_DEVSERIAL_CALLING = NPQ_OFFSET + 501;
	/** 网络错误*/
	public final static int BAV_CLIENT_EVENT_SDGW_NET_ERROR = NPQ_OFFSET + 502;
	/** 认证(Ticket认证,鉴权)错误*/
	public final static int BAV_CLIENT_EVENT_SDGW_AUTH_FAIL = NPQ_OFFSET + 503;

	/*视频会议(601-699)*/
	/**连接服务器出错*/
	public final static int BAV_CLIENT_EVENT_VC_CONNECT_FAIL = NPQ_OFFSET + 601;
	/**连接服务器超时*/
	public final static int BAV_CLIENT_EVENT_VC_TIMEOUT = NPQ_OFFSET + 602;
	/**连接服务器加密模块加载失败*/
	public final static int BAV_CLIENT_EVENT_VC_ADDER_EMPTY = NPQ_OFFSET + 603;
	/**连接服务器失败房间内已有此用户*/
	public final static int BAV_CLIENT_EVENT_ROOM_CLIENT_IS_EXIST = NPQ_OFFSET + 604;
	/**解密错误*/
	public final static int BAV_CLIENT_EVENT_VC_DISROOM_ERROR = NPQ_OFFSET + 606;

	/*p2p打洞连接，音视频解码(701-799)*/
	/**连接服务器出错*/
	public final static int BAV_CLIENT_EVENT_P2P_CONNECT_FAIL = NPQ_OFFSET + 701;
	/**连接服务器超时*/
	public final static int BAV_CLIENT_EVENT_P2P_TIMEOUT = NPQ_OFFSET + 702;
	/**连接服务器加密模块加载失败*/
	public final static int BAV_CLIENT_EVENT_P2P_ADDER_EMPTY = NPQ_OFFSET + 703;
	/**解码错误*/
	public final static int BAV_CLIENT_EVENT_P2P_DECODE_FAIL = NPQ_OFFSET + 704;

	/**
	 * Private base of 60000, above the highest connection code shown here (50000 + 704 = 50704),
	 * so values built on it cannot collide with that range.
	 */
	private static final int PLAYER_OFFSET = 60000;

	/**
	 * A private constructor means no instance can be created; the class is only read through its
	 * static constants.
	 */
	private EZErrorCodeConstants() {
		
	}

}
