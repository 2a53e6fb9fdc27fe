/*
 * Constants and parameter holders for the meeting layer. Most enums carry a public int code in
 * value. NetQuality and MoveRoomReason keep their codes private and decode incoming ints through
 * make, which falls back to a default constant. EncodeParam, ScreenEncodeParam and CameraParam are
 * mutable holders whose field initializers are their defaults.
 */
package com.oblatix.sdk.videotalk.meeting;

public class EZRtcParam {
    public enum StreamType {
        NONE(0),//无视频
        MAIN(1),//大流
        SUB(2);//小流

        public int value;

        private StreamType(int value) {
            this.value = value;
        }
    }

    public enum ClientType {
        USER(13),//用户
        DEVICE(111);//设备

        public int value;

        private ClientType(int value) {
            this.value = value;
        }
    }

    /**
     * These codes are the ones that ERTCStreamTypeUtils returns for big, min and share
     * sub-streams.
     */
    public enum LogStreamType {
        BIG(0),
        MIN(1),
        SHARE(2);

        public int value;

        private LogStreamType(int value) {
            this.value = value;
        }
    }

    /**
     * value has no getter, so outside code reads only getDesc; codes come in through make.
     */
    public enum NetQuality {
        BAV_NETWORK_QUALITY_UNKNOWN(0, "未知"),
        BAV_NETWORK_QUALITY_GOOD(1, "很好"),
        BAV_NETWORK_QUALITY_POOR(2, "一般"),
        BAV_NETWORK_QUALITY_BAD(3, "很差"),
        BAV_NETWORK_QUALITY_UNAVAILABLE(4, "非常差");

        private int value;
        private String desc;

        private NetQuality(int value, String desc) {
            this.value = value;
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }

        /**
         * Codes 1 to 4 map to the constant with the same value, and anything else maps to UNKNOWN.
         * For example, make(3) gives BAD, while make(0), make(-1) and make(7) all give UNKNOWN.
         */
        public static NetQuality make(int value) {
            NetQuality netQuality = BAV_NETWORK_QUALITY_UNKNOWN;
            switch (value) {
                case 1:
                    netQuality = BAV_NETWORK_QUALITY_GOOD;
                    break;
                case 2:
                    netQuality = BAV_NETWORK_QUALITY_POOR;
                    break;
                case 3:
                    netQuality = BAV_NETWORK_QUALITY_BAD;
                    break;
                case 4:
                    netQuality = BAV_NETWORK_QUALITY_UNAVAILABLE;
                    break;
            }
            return netQuality;
        }

    }

    /**
     * The defaults select the front camera in portrait.
     */
    public static class CameraParam {
        public boolean front = true;//是否使用前置摄像头
        public boolean portrait = true;//是否使用竖屏
    }

    public static class EncodeParam {
        /**
         * The default frame is 480 wide and 640 tall.
         */
        public int width = 480;
        public int height = 640;
        public int fps = 15;
        /**
         * Evaluates to 409600.
         */
        public int bitrate = 400 * 1024;
        public int ifi = 4;

        /**
         * Each call returns a fresh instance, so changing one caller's copy does not affect
         * another.
         */
        public static EncodeParam createDefault() {
            return new EncodeParam();
        }
    }

    public static class ScreenEncodeParam {
        public int fps = 10;
        /**
         * Evaluates to 1048576, against the 409600 default of the camera encoder.
         */
        public int bitrate = 1024 * 1024;
        public int ifi = 4;
    }

    /**
     * Has no int codes, unlike the other enums here.
     */
    public enum State {
        INIT,           //初始化
        JOINING,        //加入中
        SUCCEED,        //加入成功
        FAILED          //加入失败
    }

    /**
     * Carries codes 1 and 2 in value; there is no make, so only outgoing use is covered.
     */
    public enum JoinAVMode {
        TWO_WAY_AV_MODE(1),//双向模式(可视音频模式)
        INTERCOM_MODE(2);//对讲模式

        private JoinAVMode(int value) {
            this.value = value;
        }

        public int value;
    }//音视频流模式

    public enum MoveRoomReason {
        BAV_MOVE_OUT_REPEAT_JOIN(0, "在其它地方加入"),//重复加入
        BAV_MOVE_OUT_ADMIN(1, "被管理员剔出"),//扩展原因
        BAV_MOVE_OUT_ROOM_DISSOLVED(2, "房间解散");//房间解散

        private int value;
        private String desc;

        private MoveRoomReason(int value, String desc) {
            this.value = value;
            this.desc = desc;
        }

        public int getValue() {
            return value;
        }

        public String getDesc() {
            return desc;
        }

        /**
         * Code 1 gives ADMIN and 2 gives ROOM_DISSOLVED. Every other code falls back to
         * REPEAT_JOIN, so make(0) and make(5) both report REPEAT_JOIN.
         */
        public static MoveRoomReason make(int value) {
            MoveRoomReason reason = BAV_MOVE_OUT_REPEAT_JOIN;
            switch (value) {
                case 1:
                    reason = BAV_MOVE_OUT_ADMIN;
                    break;
                case 2:
                    reason = BAV_MOVE_OUT_ROOM_DISSOLVED;
                    break;
            }
            return reason;
        }
    }

}
