/*
 * Maps numeric video-call error codes to constants, each with a Chinese description. Every code is
 * distinct, so at most one constant matches a given value.
 */
package com.oblatix.sdk.videotalk;

/**
 * 视频通话错误码。getMessage never returns null: a code without a constant gives UNKNOWN.
 */
public enum EvcErrorMessage {
    UNKNOWN(-1, "未知错误"),
    FAILED_TO_INIT_VIDEO_CALL_OBJECT(10101, "初始化视频通话对象失败"),
    FAILED_TO_GET_INFO_FROM_PLATFORM(10102, "从平台获取信息失败"),
    INVALID_VIDEO_CALL_PARAM(10103, "视频通话参数无效"),
    LACK_OF_RECORD_AUDIO_PERMISSION(10152, "缺少录音权限"),
    LACK_OF_CAMERA_PERMISSION(20153, "缺少相机权限"),
    MULTI_CALL_FAILED_TO_GET_ROOM_INFO(10201, "获取房间信息失败"),
    INVALID_ROOM(50011, "房间号无效"),
    OTHER_NO_RESPONSE(50016, "对方无响应"),
    OTHER_HANGED_UP(50021, "对方已挂断"),
    OTHER_REFUSED(50101, "对方拒绝接听"),
    OTHER_NONE_ANSWERED(50102, "对方未接听"),
    OTHER_QUIT(50201, "对方已退出通话");

    public int code;
    public String desc;

    EvcErrorMessage(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Scans values() linearly: for example, 50021 gives OTHER_HANGED_UP, and 12345 gives UNKNOWN,
     * as does -1.
     */
    public static EvcErrorMessage getMessage(int code) {
        for (EvcErrorMessage message : values()) {
            if (message.code == code) {
                return message;
            }
        }
        return UNKNOWN;
    }
}
