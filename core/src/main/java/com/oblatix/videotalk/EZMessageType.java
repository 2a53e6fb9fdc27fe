/*
 * Integer message-type codes; the private constructor prevents instances.
 */
package com.oblatix.videotalk;

/**
 * 功能描述： 消息类型
 */
public class EZMessageType {

    private EZMessageType(){};

    public static final int BAV_CLIENT_EVENT_NOTIFY     =0;     // 通知
    public static final int BAV_CLIENT_EVENT_ERROR      =1;     // 错误

    /**
     * Same value as BAV_CLIENT_EVENT_NOTIFY, so the code alone cannot tell them apart.
     */
    public static final int VIDEO_TALK_EVENT_NOTIFY     =0;     // 通知
}
