package com.oblatix.sdk.videotalk.bean;

/**
 * Statistics upload settings. Only ip is marked optional, so set the rest before use.
 */
public class UploadParam {
    public int enabled;
    public int statInterval; // 统计频率
    public String dclogAddress; // log server ip

    public String province;     // 省份
    public String isp;          // 运营商
    public String ip;           // IP 地址 - 可选
}
