package com.oblatix.sdk.videotalk.bean;

/**
 * In the doc below, szCustomId is customId, szUserName is userName and bisDevice is isDevice.
 */
public class ClientJoinInfo {

    /**
     * bisDevice  是否为设备
     * szUserName 客户端自定义名称，会在附加字段中保存全局名字，最多为64
     * roomId   房间号
     * szCustomId 用户定义加入的ID，此id必须保证对端可以解析成真正的
     * 序列号或者是标识该客户端，该id最大128字节
     */
    public String customId;
    public int roomId;
    public String userName;
    public boolean isDevice;
}
