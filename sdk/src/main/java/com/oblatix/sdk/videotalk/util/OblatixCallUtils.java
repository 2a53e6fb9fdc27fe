/*
 * Looks up a device's server entry by its serial and copies the domain and port into a TalkParam.
 * Both lookup methods have the same body. A lookup that throws is printed and treated like a
 * missing entry, which returns false.
 */
package com.oblatix.sdk.videotalk.util;

import android.text.TextUtils;

import com.oblatix.sdk.videotalk.bean.ServerInfo;
import com.oblatix.sdk.videotalk.common.ServerInfoManager;
import com.oblatix.videotalk.talk.TalkParam;

public class OblatixCallUtils {
    public static boolean getServerInfo(TalkParam talkParam, String deviceSerial) {
        ServerInfo serverInfo = null;
        try {
            // Catching everything here means a lookup failure never reaches the caller; it only
            // shows up as a false result.
            serverInfo = ServerInfoManager.getInstance().getServerInfo(deviceSerial);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (serverInfo != null) {
            return setServerInfo(talkParam, serverInfo.domain, serverInfo.port);
        } else {
            return false;
        }
    }

    public static boolean setServerInfoForChildWatch(TalkParam talkParam, String deviceSerial) {
        ServerInfo serverInfo = null;
        try {
            serverInfo = ServerInfoManager.getInstance().getServerInfo(deviceSerial);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (serverInfo != null) {
            return setServerInfo(talkParam, serverInfo.domain, serverInfo.port);
        } else {
            return false;
        }
    }

    public static boolean setServerInfo(TalkParam talkParam, String domain, int port) {
        // A null or empty domain, or a port of zero or less, returns false and leaves the
        // TalkParam unchanged. The caller keeps any address it already had.
        if (TextUtils.isEmpty(domain) || port <= 0) {
            return false;
        }
        talkParam.m_szStsAddr = domain;
        talkParam.m_iStsPort = port;
        return true;
    }
}
