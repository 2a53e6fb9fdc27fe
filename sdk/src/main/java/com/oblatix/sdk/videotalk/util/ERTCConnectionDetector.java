/*
 * Reports the device's active network as one of three codes: mobile, Wi-Fi or NO_NETWORK.
 */
package com.oblatix.sdk.videotalk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ERTCConnectionDetector {

    public static final int NO_NETWORK = -1;
    public static final int CMXX = 1;
    public static final int WIFI = 2;

    public static int getConnectionType(Context context) {

        // This stays NO_NETWORK when the service is missing, when no network is active, or when
        // the active type is neither mobile nor Wi-Fi.
        int connectionType = NO_NETWORK;

        ConnectivityManager connectivityM = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityM != null) {
            NetworkInfo curNetwork = connectivityM.getActiveNetworkInfo();
            if (curNetwork != null) {
                int nType = curNetwork.getType();
                if (nType == ConnectivityManager.TYPE_MOBILE) {
                    connectionType = CMXX;
                } else if (nType == ConnectivityManager.TYPE_WIFI) {
                    connectionType = WIFI;
                }
            }
        }
        return connectionType;
    }
}
