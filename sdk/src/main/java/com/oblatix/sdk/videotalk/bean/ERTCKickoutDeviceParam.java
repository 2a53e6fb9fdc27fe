/*
 * Plain data holder for a request that removes a device from a room.
 */
package com.oblatix.sdk.videotalk.bean;

/**
 * 踢出设备参数
 */
public class ERTCKickoutDeviceParam {
    /**
     * 必填字段
     */
    public String deviceSerial;
    public int roomId;
    public String token;
    public int authType;

    /**
     * 选填字段
     */
    public int channelNo;
}
