/*
 * Holds one notification as a numeric code with its text description.
 */
package com.oblatix.sdk.videotalk;

/** 通知消息 */
public class EvcNotifyMessage {
    public int code;
    public String desc;

    public EvcNotifyMessage(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
