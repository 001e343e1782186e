/*
 * Reports the kind of network the device is on, taken from the system ConnectivityManager's active
 * network, or -1 when none is usable.
 */
package com.ixneren.mom;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 네트워크 연결 상태 확인
 */
public class NetworkUtil {
    public static final int TYPE_NOT_CONNECTED = -1;

    /**
     * 연결된 네트워크의 종류(ConnectivityManager.TYPE_*), 연결이 없으면 TYPE_NOT_CONNECTED
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network can be active but still connecting, so both the null check and isConnected
        // must pass before its type is returned.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return activeNetwork.getType();
        }
        return TYPE_NOT_CONNECTED;
    }
}
