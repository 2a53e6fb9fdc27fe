package com.oblatix.sdk.videotalk.statistics;

import com.videogo.openapi.annotation.HttpParam;

/** 基础参数用于向统计服务传输数据 */
public class ERTCBaseParams {

    /**
     * APP id
     * */
    @HttpParam(name="appId")
    public String appId;
    /**
     * hc码
     * */
    @HttpParam(name="hc")
    public String hc;
    /**客户端版本*/
    @HttpParam(name="clnVer")
    public String clnVer;
    /**应用类型*/
    @HttpParam(name="clnType")
    public int clnType;

}
