/*
 * Caches stream server addresses by device serial in one process-wide map, and asks the platform
 * through HttpApi only when the serial is missing.
 */
package com.oblatix.sdk.videotalk.common;

import com.oblatix.sdk.videotalk.bean.ServerInfo;
import com.oblatix.sdk.videotalk.util.HttpApi;
import com.videogo.exception.BaseException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** 按设备序列号缓存取流服务器信息；查询失败或为空的结果不缓存 */
public class ServerInfoManager {
    private static final ServerInfoManager INSTANCE = new ServerInfoManager();

    private final Map<String, ServerInfo> mServerInfos = new ConcurrentHashMap<>();

    public static ServerInfoManager getInstance() {
        return INSTANCE;
    }

    public ServerInfo getServerInfo(String serial) throws BaseException {
        ServerInfo serverInfo = mServerInfos.get(serial);
        if (serverInfo == null) {
            serverInfo = HttpApi.getServerInfo(serial);
            // A null reply is returned but not stored, so the next call for that serial asks the
            // platform again; a thrown BaseException also leaves the cache unchanged.
            if (serverInfo != null) {
                mServerInfos.put(serial, serverInfo);
            }
        }
        return serverInfo;
    }
}
