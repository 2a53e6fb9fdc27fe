package com.oblatix.sdk.videotalk.bean;

/** 预约会议的结果 */
public class EZConfluenceOrderInfo {
    /** 预约到的房间号 */
    public int roomId;
}
