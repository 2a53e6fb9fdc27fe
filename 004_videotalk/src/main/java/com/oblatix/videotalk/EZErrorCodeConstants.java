package com.oblatix.videotalk;

import com.oblatix.mediarecoder.CaptureAndEncodeErrorConstants;

/**
 * Error codes are grouped by base offset so that ranges cannot collide: audio is 10000+, video is
 * 20000+, NPQ is 50000+ and player is 60000+. It implements CaptureAndEncodeErrorConstants so that
 * those codes are reachable through this class too.
 */
public class EZErrorCodeConstants implements CaptureAndEncodeErrorConstants {
    /**
     * Holds constants only, so it cannot be instantiated.
     */
    private EZErrorCodeConstants() {
    }

    /*
    2-02 音频异常
    */
    public final static int AUDIO_CAPTURE = 10000;
    /**
     * The value is 10000 + 152 = 10152.
     */
    public final static int AUDIO_CAPTURE_AUTHORIZE_FAILED = AUDIO_CAPTURE + 152;

    /*
    2-03 视频异常
     */
    public final static int VIDEO_CAPTURE = 20000;
    //begin：Meeting
    public final static int VIDEO_CAPTURE_AUTHORIZE_FAILED =
            VIDEO_CAPTURE + 153;
    //end：Meeting

    /*
 2-04 播放器异常
  */
    private static final int PLAYER_OFFSET = 60000;

    //begin：Meeting
    public final static int CLIENT_ERROR = 3;               //3、客户端错误

    /**
     * Each BAV event code is this offset plus the raw event number, so raw event 6 becomes 50006.
     * The trailing comments give the raw number.
     */
    static final int NPQ_OFFSET = 50000;
    /**
     * The raw numbers run from 6 to 23 and must stay below 101, where the talk exit codes start.
     */
    public final static int BAV_CLIENT_EVENT_CONNECT_FAIL = NPQ_OFFSET + 6;  // 6
    public final static int BAV_CLIENT_EVENT_CONNECTION_CLOSE = NPQ_OFFSET + 7;  // 7
    public final static int BAV_CLIENT_EVENT_KEEPALIVE_TIMEOUT = NPQ_OFFSET + 8;  // 8
    public final static int BAV_CLIENT_EVENT_REFUSE_JOIN_ROOM = NPQ_OFFSET + 9;  // 9
    public final static int BAV_CLIENT_EVENT_OTHER_DISCONNECT = NPQ_OFFSET + 10; // 10
    public final static int BAV_CLIENT_EVENT_ROOM_INVALID = NPQ_OFFSET + 11; // 11
    public final static int BAV_CLIENT_EVENT_CMD_TIMEOUT = NPQ_OFFSET + 12; // 12
    public final static int BAV_CLIENT_EVENT_UDP_FAIL = NPQ_OFFSET + 13; // 13
    public final static int BAV_CLIENT_EVENT_CONNECT_VTM_FAIL = NPQ_OFFSET + 14; // 14
    // 经过vtm转发的命令超时
    public final static int BAV_CLIENT_EVENT_VTM_TIMEOUT = NPQ_OFFSET + 15;  // 15
    // VTM/设备回复音视通客户给定超时时间
    public final static int BAV_CLIENT_EVENT_DEV_RSP_TIMEOUT = NPQ_OFFSET + 16;  // 16
    // VTM侧不存在对应的roomId
    public final static int BAV_CLIENT_EVENT_ROOMID_FULL = NPQ_OFFSET + 17; // 17
    // 相应的用户创建时服务端鉴权结果不成功
    public final static int BAV_CLIENT_EVENT_AUTH_FAIL = NPQ_OFFSET + 18; // 18
    // 创建相同的roomId
    public final static int BAV_CLIENT_EVENT_ROOM_IS_EXIST = NPQ_OFFSET + 19; // 19
    // 加入房间时设备不在线
    public final static int BAV_CLIENT_EVENT_DEV_OFFLINE = NPQ_OFFSET + 20; // 20
    // 用户主动发起关闭时的结束
    public final static int BAV_CLIENT_EVENT_USER_STOPS = NPQ_OFFSET + 21; // 21
    // 设备侧主动发起的关闭的结束
    public final static int BAV_CLIENT_EVENT_BAV_STOPS = NPQ_OFFSET + 22; // 22
    // 呼叫无人接听
    public final static int BAV_CLIENT_EVENT_NO_ONE_ANSWERED = NPQ_OFFSET + 23; // 23

    //对讲退出码
    public final static int BAV_CLIENT_EVENT_STOP_REFUSE = NPQ_OFFSET + 101;
    /**
     * Exit codes fall into blocks, 101–106 and 201–205, so a value such as 50104 carries its block
     * in the hundreds digit.
     */
    public final static int BAV_CLIENT_EVENT_STOP_NOANSWER = NPQ_OFFSET + 102;
    public final static int BAV_CLIENT_EVENT_STOP_CALLING = NPQ_OFFSET + 103;
    public final static int BAV_CLIENT_EVENT_STOP_TEMPERATURE_HIGH = NPQ_OFFSET + 104;
    public final static int BAV_CLIENT_EVENT_STOP_OPEN_CAMERA_FAIL = NPQ_OFFSET + 105;
    public final static int BAV_CLIENT_EVENT_STOP_BVING = NPQ_OFFSET + 106;
    public final static int BAV_CLIENT_EVENT_STOP_DISCONNECT = NPQ_OFFSET + 201;
    public final static int BAV_CLIENT_EVENT_STOP_DISCONNECTINTG = NPQ_OFFSET + 202;
    public final static int BAV_CLIENT_EVENT_STOP_TEMPERATURE_HIGHING = NPQ_OFFSET + 203;
    public final static int BAV_CLIENT_EVENT_STOP_ALARM_CLOCK_BREAK = NPQ_OFFSET + 204;
    public final static int BAV_CLIENT_EVENT_STOP_CALL_BREAK = NPQ_OFFSET + 205;

    // 操作码或密钥不匹配(其他房间正在对讲)
    public final static int BAV_CLIENT_EVENT_TALK_TALKING = NPQ_OFFSET + 301;
    // 操作码或密钥不匹配
    public final static int BAV_CLIENT_EVENT_TALK_OPR_OR_CRYT_NO_MATCH = NPQ_OFFSET + 302;
    // 隐私遮蔽
    public final static int BAV_CLIENT_EVENT_TALK_PRIVACY_COVER = NPQ_OFFSET + 304;
    // 设备连接失败
    public final static int BAV_CLIENT_EVENT_TALK_DEV_CONN_ERR = NPQ_OFFSET + 305;
    // 目标摄像机正在进行全天招录时
    public final static int BAV_CLIENT_EVENT_SDGW_DEVSERIAL_CALLING = NPQ_OFFSET + 501;   //  501
    // SDGW连接服务器失败
    public final static int BAV_CLIENT_EVENT_SDGW_NET_ERROR = NPQ_OFFSET + 502;      // 502
    // SDGW连接服务器鉴权失败，平台返回错误码
    public final static int BAV_CLIENT_EVENT_SDGW_AUTH_FAIL = NPQ_OFFSET + 503;   //   503

    //begin：p2p codes
    public final static int BAV_CLIENT_EVENT_VC_CONNECT_FAIL = NPQ_OFFSET + 601;
    /**
     * The p2p codes occupy the 600 block. For example, 50000 + 602 = 50602.
     */
    public final static int BAV_CLIENT_EVENT_VC_TIMEOUT = NPQ_OFFSET + 602;
    // 没有创建PbrProxy会话的情况下使用该函数
    public final static int BAV_CLIENT_EVENT_VC_ADDER_EMPTY = NPQ_OFFSET + 603;
    // 相同房间中，创建已经存在的clientId
    public final static int BAV_CLIENT_EVENT_ROOM_CLIENT_IS_EXIST = NPQ_OFFSET + 604;
    //end：p2p codes
    //end：Meeting
}
