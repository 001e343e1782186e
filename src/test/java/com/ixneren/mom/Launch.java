package com.ixneren.mom;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric, its host here (README: mvn -q test -Dtest=Launch), and prints the
 * app's own log lines and the URL and headers it loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        // Robolectric's log output, including the app's Log calls, goes to the console instead of
        // being dropped.
        ShadowLog.stream = System.out;
        // setupActivity runs create, start and resume, so the first page load has already
        // happened.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        WebView webView = activity.findViewById(R.id.webview);
        System.out.println("Loaded: " + shadowOf(webView).getLastLoadedUrl() + " headers: " + shadowOf(webView).getLastAdditionalHttpHeaders());
    }
}
