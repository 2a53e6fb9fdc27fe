/*
 * Internal event codes, all package-private, so only code in this package can compare against
 * them. The top-level codes form one chain in which each value is the previous plus one, starting
 * from idle at 0 and ending at remote audio statistics at 27. Because of the chaining, inserting
 * or removing a constant in the middle shifts every later value by one. Two nested holders keep
 * separate numberings for encoder commands and player events.
 */
package com.oblatix.videotalk;

/**
 * @Description: 内部事件常量类
 */
public class EZEventCodeConstants {

	/**
	 * 空闲状态
	 */
	final static int BAV_CLIENT_EVENT_IDLE = 0;

	/**
	 * 采集音视频数据事件
	 */
	final static int BAV_CLIENT_EVENT_START_INPUT_DATA = BAV_CLIENT_EVENT_IDLE + 1;

	/**
	 * 收到客户端命令
	 */
	final static int BAV_CLIENT_EVENT_CMD = BAV_CLIENT_EVENT_START_INPUT_DATA + 1;

	/**
	 * 创建房间成功
	 */
	final static int BAV_CLIENT_EVENT_CREATE_ROOM_OK = BAV_CLIENT_EVENT_CMD + 1 ;

	/**
	 * 有其他用户进入房间
	 */
	final static int BAV_CLIENT_EVENT_CLIENT_JOIN_ROOM = BAV_CLIENT_EVENT_CREATE_ROOM_OK + 1;

	/**
	 * 有其他用户退出房间
	 */
	final static int BAV_CLIENT_EVENT_CLIENT_QUIT_ROOM = BAV_CLIENT_EVENT_CLIENT_JOIN_ROOM + 1;

	/**
	 * 转发用户信息
	 */
	final static int BAV_CLIENT_EVENT_CLIENT_TRANSFER = BAV_CLIENT_EVENT_CLIENT_QUIT_ROOM + 1;

	/**
	 * 回调音频控制
	 */
	final static int BAV_CLIENT_EVENT_BAV_AUDIO_STAT = BAV_CLIENT_EVENT_CLIENT_TRANSFER + 1;

	/**
	 * 回调视频控制
	 */
	final static int BAV_CLIENT_EVENT_BAV_VEDIO_STAT = BAV_CLIENT_EVENT_BAV_AUDIO_STAT + 1;

	/**
	 * 收到别人的信息
	 */
	final static int BAV_CLIENT_EVENT_BAV_CLIENT_INFO = BAV_CLIENT_EVENT_BAV_VEDIO_STAT + 1;

	/**
	 * 收到别人状态信息
	 */
	final static int BAV_CLIENT_EVENT_BAV_CLIENT_STAT = BAV_CLIENT_EVENT_BAV_CLIENT_INFO + 1;

	/**
	 * 用户音频状态改变
	 */
	final static int BAV_CLIENT_EVENT_CLIENT_AUDIO_AVAILABLE = BAV_CLIENT_EVENT_BAV_CLIENT_STAT + 1;

	/**
	 * 用户视频状态改变
	 */
	final static int BAV_CLIENT_EVENT_CLIENT_VIDEO_AVAILABLE = BAV_CLIENT_EVENT_CLIENT_AUDIO_AVAILABLE + 1;

	/**
	 * 用户分享状态改变
	 */
	final static int BAV_CLIENT_EVENT_CLIENT_SCREEN_SHARE_AVAILABLE = BAV_CLIENT_EVENT_CLIENT_VIDEO_AVAILABLE + 1;
	/**
	 * 房间静音状态改变
	 */
	final static int BAV_CLIENT_EVENT_ROOM_MUTE_STATE_CHANGED = BAV_CLIENT_EVENT_CLIENT_SCREEN_SHARE_AVAILABLE + 1;

	/**
	 * 房间录制状态改变
	 */
	final static int BAV_CLIENT_EVENT_ROOM_REC_STATE_CHANGED = BAV_CLIENT_EVENT_ROOM_MUTE_STATE_CHANGED + 1;

	/**
	 * 房间分享状态改变
	 */
	final static int BAV_CLIENT_EVENT_ROOM_SCREEN_SHARE_STATE_CHANGED = BAV_CLIENT_EVENT_ROOM_REC_STATE_CHANGED + 1;

	/**
	 * 屏幕分享信息
	 */
	final static int BAV_CLIENT_EVENT_SCREEN_SHARE_INFO = BAV_CLIENT_EVENT_ROOM_SCREEN_SHARE_STATE_CHANGED + 1;

	/**
	 * 发言人信息
	 */
	final static int BAV_CLIENT_EVENT_OPEN_MIC_INFO = BAV_CLIENT_EVENT_SCREEN_SHARE_INFO + 1;

	/**
	 * 网络通知
	 */
	final static int BAV_CLIENT_EVENT_NETWORK_QUALITY = BAV_CLIENT_EVENT_OPEN_MIC_INFO + 1;

	/**
	 * 与服务器的统计信息：带宽
	 */
	final static int BAV_CLIENT_EVENT_STATISTICS = BAV_CLIENT_EVENT_NETWORK_QUALITY + 1;

	/**
	 * Room-joined event; counting along the chain it equals 21.
	 */
	final static int BAV_CLIENT_EVENT_JOIN_ROOM_OK = BAV_CLIENT_EVENT_STATISTICS + 1;

	/**
	 * Client-moved-out event, one after join-room-ok, so 22.
	 */
	final static int BAV_CLIENT_EVENT_BAV_CLIENT_MOVE_OUT = BAV_CLIENT_EVENT_JOIN_ROOM_OK + 1;

	/**
	 * 音量回调事件
	 */
	final static int BAV_CLIENT_EVENT_CLIENT_VOICE_VOLUME = BAV_CLIENT_EVENT_BAV_CLIENT_MOVE_OUT + 1;

	/**
	 * 本地视频数据统计信息
	 */
	final static int BAV_CLIENT_EVENT_LOCAL_VIDEO_STATS = BAV_CLIENT_EVENT_CLIENT_VOICE_VOLUME + 1;

	/**
	 * 本地音频数据统计信息
	 */
	final static int BAV_CLIENT_EVENT_LOCAL_AUDIO_STATS = BAV_CLIENT_EVENT_LOCAL_VIDEO_STATS + 1;

	/**
	 * 远端视频数据统计信息
	 */
	final static int BAV_CLIENT_EVENT_REMOTE_VIDEO_STATS = BAV_CLIENT_EVENT_LOCAL_AUDIO_STATS + 1;

	/**
	 * 远端音频数据统计信息
	 */
	final static int BAV_CLIENT_EVENT_REMOTE_AUDIO_STATS = BAV_CLIENT_EVENT_REMOTE_VIDEO_STATS + 1;

	/**
	 * Command types numbered independently from 0, so the encode command (0) and force-key-frame
	 * (1) share values with the idle and input-data events; the nested class name is what tells
	 * them apart.
	 */
	static final class BAV_CMD_TYPE {

		/**
		 * 本地编码
		 */
		final static int BAV_CMD_ENCODE = 0;

		/**
		 * 请求编码器产生关键帧
		 */
		final static int BAV_CMD_FORCE_I_FRAME = BAV_CMD_ENCODE + 1;

	}

	/**
	 * Player events counted from a base of 1000, giving 1001 for header data up to 1005 for delay
	 * statistics, well above the 0–27 room events.
	 */
	static final class VIDEO_TALK_EVENT_CODE {

		/**
		 * videoTalk_player事件的基数
		 */
		final static int VIDEO_TALK_EVENT_BASE = 1000;

		/**
		 * 帧头数据来临
		 */
		final static int VIDEO_TALK_EVENT_HEADER_COME =  VIDEO_TALK_EVENT_BASE + 1;

		/**
		 * 数据来临
		 */
		final static int VIDEO_TALK_EVENT_DATA_COME = VIDEO_TALK_EVENT_HEADER_COME + 1;
		/**
		 * 显示第一帧
		 */
		final static int VIDEO_TALK_EVENT_DISPLAY = VIDEO_TALK_EVENT_DATA_COME + 1;

		/**
		 * 速度统计
		 */
		final static int VIDEO_TALK_EVENT_STREAMDELAY = VIDEO_TALK_EVENT_DISPLAY + 1;

		/**
		 * 流畅度统计
		 */
		final static int VIDEO_TALK_EVENT_STREAM_DELAY_STATISTICS = VIDEO_TALK_EVENT_STREAMDELAY + 1;

	}

}
