/*
 * Detail record for the statistics log. Each public field names in @HttpParam the parameter it is
 * sent under, covering CPU and memory usage for user and idle, the network, the detail user id and
 * the session token.
 */
package com.oblatix.sdk.videotalk.ezdclog;

import com.videogo.ezdclog.params.BaseParams;
import com.videogo.openapi.annotation.HttpParam;

public class EZLogRtcDetailParams extends BaseParams {
    // CPU 占用率
    @HttpParam(name = "userCPUUsage")
    public int userCPUUsage;

    @HttpParam(name = "idleCPUUsage")
    public int idleCPUUsage;

    // 内存占用
    @HttpParam(name = "userMemUsage")
    public int userMemUsage;

    @HttpParam(name = "idleMemUsage")
    public int idleMemUsage;

    @HttpParam(name = "net")
    public int net;

    @HttpParam(name = "netType")
    public String netType;

    @HttpParam(name = "detailUserId")
    public String detailUserId;

    // VM token
    @HttpParam(name = "sid")
    public String sid;

}
