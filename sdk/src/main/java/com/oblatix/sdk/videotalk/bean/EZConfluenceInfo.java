package com.oblatix.sdk.videotalk.bean;

/**
 * One splice within a room. limit selects the tiling: 0 to 2 tile horizontally, 3 and 4 tile
 * vertically.
 */
public class EZConfluenceInfo {
    /**
     * 拼接所在房间号
     */
    public int roomId;
    /**
     * 拼接开始时间
     */
    public long beginTime;
    /**
     * 拼接结束时间
     */
    public long endTime;
    /**
     * 拼接是否已开启
     */
    public boolean open;
    /**
     * 拼接类型
     * 0 / 1 / 2 上/下 , [水平] 平铺
     * 3 / 4 左/右, [垂直] 平铺
     */
    public int limit;
    /**
     * 服务器 ip
     */
    public String vtmIp;
    /**
     * 服务器 端口
     */
    public int vtmPort;
    /**
     * Control 服务ip
     */
    public String controlServerIp;
    /**
     * Control 服务端口
     */
    public int controlServerPort;
    /**
     * 客户端唯一标识
     */
    public int clientId;
}
