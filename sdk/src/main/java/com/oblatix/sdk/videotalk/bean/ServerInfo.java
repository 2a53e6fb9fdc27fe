package com.oblatix.sdk.videotalk.bean;

/** 取流服务器地址 */
public class ServerInfo {
    /** 服务器域名或 ip */
    public String domain;
    /** 服务器端口 */
    public int port;
}
