/*
 * Checks how MainActivity starts depending on whether the app holds its runtime permissions.
 * Without them it opens the permission page and a dialog; with them it opens the home page with
 * extra request headers.
 */
package com.ixneren.mom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * With no permission granted, the WebView's URL is the permission page under HOMEURL, and the
     * latest dialog must be showing with the given title.
     */
    @Test
    public void withoutPermissionsLoadsPermissionPageAndShowsDialog() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        WebView webView = activity.findViewById(R.id.webview);

        assertEquals(MainActivity.HOMEURL + "/mobilePermission", shadowOf(webView).getLastLoadedUrl());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("[ 필수 접근 권한 안내 ]", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void withPermissionsLoadsHomeWithHeaders() {
        Application app = RuntimeEnvironment.getApplication();
        // All four permissions are granted before the activity starts, because the start path
        // checks them while it runs.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        WebView webView = activity.findViewById(R.id.webview);

        assertEquals(MainActivity.HOMEURL, shadowOf(webView).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
        assertEquals("0", headers.get("instID"));
        assertEquals("android", headers.get("currentOS"));
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());
        // Robolectric clears its latest-dialog record between tests, so null here means this start
        // showed no dialog.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
