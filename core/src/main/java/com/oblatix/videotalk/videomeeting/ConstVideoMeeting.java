/*
 * Groups the video-meeting enums, and each constant carries an integer code read through getValue.
 * NetQuality and MoveRoomReason also carry a Chinese description and a static make method that
 * turns a raw integer back into a constant. StreamState and BavLogLevel offer only the
 * constant-to-integer direction.
 */
package com.oblatix.videotalk.videomeeting;

public class ConstVideoMeeting {
    /**
     * The codes act as bit flags. For example, BOTH_VIDEO is 5, which is BIG_VIDEO (1) plus
     * MIN_VIDEO (4), so a combined state can be tested bit by bit against getValue.
     */
    public enum StreamState {

        /* 0 */ BAV_STREAM_INVALID(0),            /** 音视频流状态无效*/
        /* 1 */ BAV_SUB_STREAM_BIG_VIDEO(1),      /** 大视频流*/
        /* 2 */ BAV_SUB_STREAM_AUDIO(2),          /** 音频流*/
        /* 4 */ BAV_SUB_STREAM_MIN_VIDEO(4),      /** 小视频流*/
        /* 5 */ BAV_SUB_STREAM_BOTH_VIDEO(5),     /** 双流，大视频流和小视频流*/
        /* 8 */ BAV_SUB_STREAM_SHARE_VEDIO(8);    /** 辅视频流*/

        StreamState(int value){
            this.value = value;
        }

        private int value;
        public int getValue(){
            return value;
        }
    }

    public enum NetQuality {
        BAV_NETWORK_QUALITY_UNKNOWN(0, "未知"),	 /** 等级未知*/
        BAV_NETWORK_QUALITY_GOOD(1, "很好"),  		 /** 等级非常好*/
        BAV_NETWORK_QUALITY_POOR(2, "一般"),		 /** 等级一般*/
        BAV_NETWORK_QUALITY_BAD(3, "很差"),		 /** 等级很差*/
        BAV_NETWORK_QUALITY_UNAVAILABLE(4, "非常差");   /** 等级非常差*/

        NetQuality(int value, String desc){
            this.value = value;
            this.desc = desc;
        }

        private int value;
        private String desc;
        public int getValue(){
            return value;
        }
        public String getDesc() {
            return desc;
        }
        /**
         * Maps the codes 1 to 4 to their levels. Any other value, including 0, negatives and
         * out-of-range codes such as 7, returns UNKNOWN instead of failing.
         */
        public static NetQuality make(int value) {
            switch (value) {
                case 1:
                    return BAV_NETWORK_QUALITY_GOOD;
                case 2:
                    return BAV_NETWORK_QUALITY_POOR;
                case 3:
                    return BAV_NETWORK_QUALITY_BAD;
                case 4:
                    return BAV_NETWORK_QUALITY_UNAVAILABLE;
                default:
                    return BAV_NETWORK_QUALITY_UNKNOWN;
            }
        }
    }

    public enum MoveRoomReason {
        BAV_MOVE_OUT_REPEAT_JOIN(0, "在其它地方加入"),   /** 在其它地方加入，被动离开*/
        BAV_MOVE_OUT_ADMIN(1, "被管理员剔出"),         /** 被管理员剔出*/
        BAV_MOVE_OUT_ROOM_DISSOLVED(2, "房间解散");  /** 房间解散*/

        MoveRoomReason(int value, String desc) {
            this.value = value;
            this.desc = desc;
        }
        private int value;
        private String desc;
        public int getValue(){
            return value;
        }
        public String getDesc() {
            return desc;
        }
        /**
         * Only 1 and 2 are matched explicitly. Every other value, including unexpected codes such
         * as 5, falls back to REPEAT_JOIN, so an unrecognized code is reported as a join from
         * elsewhere.
         */
        public static MoveRoomReason make(int value) {
            switch (value) {
                case 1:
                    return BAV_MOVE_OUT_ADMIN;
                case 2:
                    return BAV_MOVE_OUT_ROOM_DISSOLVED;
                default:
                    return BAV_MOVE_OUT_REPEAT_JOIN;
            }
        }
    }

    /**
     * The codes rise with verbosity, from OFF at 0 to TRACE at 5.
     */
    public enum BavLogLevel {
        BAV_LOG_LEVEL_OFF(0),      /** 关闭log*/
        BAV_LOG_LEVEL_ERROR(1),    /** 错误log*/
        BAV_LOG_LEVEL_WARN(2),     /** 警告log*/
        BAV_LOG_LEVEL_INFO(3),     /** 通知log*/
        BAV_LOG_LEVEL_DEBUG(4),    /** 调试log*/
        BAV_LOG_LEVEL_TRACE(5);   /** 信息log*/
        BavLogLevel(int value) {
            this.value = value;
        }
        private int value;
        public int getValue(){
            return value;
        }
    }
}
