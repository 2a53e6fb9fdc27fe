package com.oblatix.videotalk;

/**
 * 功能描述： 消息协议类型
 */
public class EZEventCodeConstants {

    /**
     * These codes start above the 1000 base, so they never overlap the 0–6 client event codes
     * below.
     */
    static final class VIDEO_TALK_EVENT_CODE {
        static final int VIDEO_TALK_EVENT_BASE = 1000;
        static final int VIDEO_TALK_EVENT_HEADER_COME = 1001;                //header解析后
        static final int VIDEO_TALK_EVENT_DATA_COME = 1002;                  //analyze解析后
        static final int VIDEO_TALK_EVENT_DISPLAY = 1003;                    //首帧显示
        static final int VIDEO_TALK_EVENT_STREAMDELAY = 1004;                //码流不同步
        static final int VIDEO_TALK_EVENT_STREAM_DELAY_STATISTICS = 1005;    //码流不同步统计

    }


    /**
     * Client event codes 0–6, kept separate from the 1000-range video talk codes.
     */
    static final int BAV_CLIENT_EVENT_IDLE = 0;
    static final int BAV_CLIENT_EVENT_START_INPUT_DATA = 1;
    static final int BAV_CLIENT_EVENT_CMD = 2;
    static final int BAV_CLIENT_EVENT_CREATE_ROOM_OK = 3;
    static final int BAV_CLIENT_EVENT_CLIENT_JOIN_ROOM = 4;
    static final int BAV_CLIENT_EVENT_CLIENT_QUIT_ROOM = 5;
    static final int BAV_CLIENT_EVENT_CLIENT_TRANSFER  = 6;

    /**
     * Command codes, numbered separately from the event codes.
     */
    static final class BAV_CMD_TYPE {
        static final int BAV_CMD_ENCODE = 0;
        static final int BAV_CMD_FORCE_I_FRAME = 1;
    }

}
