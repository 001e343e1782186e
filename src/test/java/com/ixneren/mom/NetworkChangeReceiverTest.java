/*
 * Checks that a connectivity broadcast makes the app toast whether it is online, using
 * Robolectric's shadow ConnectivityManager and its record of toasts.
 */
package com.ixneren.mom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

    /**
     * Sets the state of both networks, broadcasts the change and idles the main looper so the
     * receiver runs before the latest toast is read. Without the idle, the toast read could still
     * be the one from the previous call.
     */
    private static String toastAfterChange(boolean wifi, boolean mobile) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, wifi));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, mobile));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Both the detailed state and the state follow the connected flag; the subtype 0 and the
     * available flag true are fixed.
     */
    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void toastsTheConnectionState() {
        // Either network alone counts as connected; only when both are down is the disconnected
        // text shown.
        assertEquals("Internet Connected", toastAfterChange(true, false));
        assertEquals("Internet Connected", toastAfterChange(false, true));
        assertEquals("Internet Disconnected", toastAfterChange(false, false));
    }
}
