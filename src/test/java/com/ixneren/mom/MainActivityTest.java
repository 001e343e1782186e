/*
 * Robolectric tests of MainActivity: the permission gate, the URLs and headers it loads,
 * navigation and error handling in its WebViewClient, the wake lock, downloads, the file chooser
 * upload path and key handling. startGranted and web are shared with JavaScriptInterfaceTest: the
 * first grants four permissions to the application before the activity is created, and the second
 * gives the recording WebView shadow. Custom shadows fill gaps in Robolectric: one answers file
 * chooser result parsing, one makes media scanning find nothing, and one records volume changes.
 * Results are checked through the last loaded URL and its extra headers, started intents, toasts
 * and framework shadows.
 */
package com.ixneren.mom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * startGranted grants only these four; the tests that expect the home page rather than the
     * permission page rely on them.
     */
    private static final String[] FOUR = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};

    /** Robolectric has no WebView provider; this answers parseResult as the provider does. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // A cancel, a null intent or an intent without data all give null, and anything else
            // gives a one-element array.
            return resultCode != Activity.RESULT_OK || data == null || data.getData() == null ? null : new Uri[]{data.getData()};
        }
    }

    /** Robolectric has no media provider: no media URI is found, so a file URI stays as it is. */
    @Implements(MediaStore.class)
    public static class ShadowMediaScan extends ShadowMediaStore {
        @Implementation
        protected static Uri scanFile(ContentResolver resolver, File file) {
            // Null means no media URI was found, so the activity keeps the plain file URI it
            // scanned.
            return null;
        }
    }

    /** Records the volume adjustments that Robolectric's AudioManager drops. */
    @Implements(AudioManager.class)
    public static class ShadowVolume extends ShadowAudioManager {
        /**
         * Static, so it collects calls across tests; backAndVolumeKeys clears it before asserting.
         */
        static final List<Integer> adjustments = new ArrayList<>();

        @Implementation
        protected void adjustVolume(int direction, int flags) {
            // Only the direction is kept; the flags are not checked.
            adjustments.add(direction);
        }
    }

    static MainActivity startGranted() {
        // Grants are made before setupActivity so the activity's startup permission check already
        // sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FOUR);
        return Robolectric.setupActivity(MainActivity.class);
    }

    static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    /** Hands the permission answer to the activity the way the system does. */
    static void answerPermissions(Activity activity, String[] permissions, int result) {
        // Every requested permission gets the same answer, e.g. three permissions and DENIED give
        // three DENIED results.
        int[] results = new int[permissions.length];
        Arrays.fill(results, result);
        // Permission answers reach an activity as an activity result under this internal
        // who-string; dispatching it this way runs the activity's own onRequestPermissionsResult
        // with request code 1001.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 1001, Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    @Test
    public void permissionDialogAsksAndOnlyAGrantLoadsHome() throws IOException {
        // Nothing is granted here, so startup shows the explanation dialog before any request.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The request is made after the dialog's positive button, so the looper is idled before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        // The test expects 12 permissions in the request.
        assertEquals(12, request.requestedPermissions.length);

        // A file is placed in the image folder to see when it is cleared: it must survive the
        // denials and be gone after the grant.
        File image = new File(Environment.getExternalStorageDirectory(), "IxneRenImages/temp1.jpeg");
        image.getParentFile().mkdirs();
        image.createNewFile();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        answerPermissions(activity, request.requestedPermissions, PackageManager.PERMISSION_DENIED);
        // While a rationale should be shown, a denial leads to a new request, so the last request
        // changes.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        answerPermissions(activity, request.requestedPermissions, PackageManager.PERMISSION_DENIED);
        // Without a rationale, a denial makes no new request and sends the page to
        // /mobilePermission instead.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        assertEquals(MainActivity.HOMEURL + "/mobilePermission", web(activity).getLastLoadedUrl());
        assertTrue(image.exists());

        // The application grants are updated too, so any check the activity makes against the
        // package manager agrees with the GRANTED answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FOUR);
        answerPermissions(activity, request.requestedPermissions, PackageManager.PERMISSION_GRANTED);
        assertEquals(MainActivity.HOMEURL, web(activity).getLastLoadedUrl());
        // Loading home after the grant must carry the currentOS header.
        assertEquals("android", web(activity).getLastAdditionalHttpHeaders().get("currentOS"));
        assertFalse(image.exists());
    }

    @Test
    public void pushedLinkIsLoadedOnlyWhenItIsANetworkUrl() {
        String link = "https://app.homework-portal.example/mom/notice/7";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("url", link);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // An http(s) link in the "url" extra is loaded directly, with the instID header set to
        // "0".
        assertEquals(link, web(activity).getLastLoadedUrl());
        assertEquals("0", web(activity).getLastAdditionalHttpHeaders().get("instID"));

        // A missing, empty or non-web link is ignored; with no permissions granted here, startup
        // goes to the permission page instead.
        for (String notALink : new String[]{null, "", "ftp://files.example/a.txt"}) {
            intent.putExtra("url", notALink);
            activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            assertEquals(MainActivity.HOMEURL + "/mobilePermission", web(activity).getLastLoadedUrl());
        }
    }

    @Test
    public void offlineNoticeFollowsTheConnection() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // No active network makes NetworkUtil report not connected when the activity starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The notice is the second child of the root layout, so a layout change that moves it
        // breaks this lookup.
        View notice = ((ViewGroup) controller.get().findViewById(R.id.activity_main)).getChildAt(1);
        assertEquals(View.VISIBLE, notice.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Only the pause and resume cycle re-checks the connection, so the notice is hidden after
        // resume.
        controller.pause().resume();
        assertEquals(View.INVISIBLE, notice.getVisibility());
    }

    @Test
    public void savedPageIsLoadedAgainOnRestore() {
        String page = MainActivity.HOMEURL + "/class/3";
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((WebView) controller.get().findViewById(R.id.webview)).loadUrl(page);
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // The current page is saved under the "url" key.
        assertEquals(page, state.getString("url"));

        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        assertEquals(page, web(restored).getLastLoadedUrl());
        // Restoring with that state must reload the saved page and not finish the activity.
        assertFalse(restored.isFinishing());
    }

    @Test
    public void navigationAddsDeviceHeaderSkipsYoutubeAndDialsTel() {
        MainActivity activity = startGranted();
        WebView webView = activity.findViewById(R.id.webview);
        WebViewClient client = web(activity).getWebViewClient();

        client.shouldOverrideUrlLoading(webView, MainActivity.HOMEURL + "/login");
        // The login and permission pages get no device header, while other home-site pages get the
        // hashed device id.
        assertNull(web(activity).getLastAdditionalHttpHeaders().get("device"));
        client.shouldOverrideUrlLoading(webView, MainActivity.HOMEURL + "/mobilePermission");
        assertNull(web(activity).getLastAdditionalHttpHeaders().get("device"));
        client.shouldOverrideUrlLoading(webView, MainActivity.HOMEURL + "/notice");
        assertEquals(MainActivity.HOMEURL + "/notice", web(activity).getLastLoadedUrl());
        assertEquals(Util.GetDevicesUUID(activity), web(activity).getLastAdditionalHttpHeaders().get("device"));

        // Returning true with no load means YouTube links are kept out of the WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.youtube.com/watch?v=1"));
        assertEquals(MainActivity.HOMEURL + "/notice", web(activity).getLastLoadedUrl());
        // tel: links open the dialer and leave the WebView on its page.
        client.shouldOverrideUrlLoading(webView, "tel:0212345678");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());
        assertEquals(MainActivity.HOMEURL + "/notice", web(activity).getLastLoadedUrl());

        // A host outside the home site is handed to another app, and the WebView stays where it
        // was.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/page"));
        assertEquals("https://other.example/page", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(MainActivity.HOMEURL + "/notice", web(activity).getLastLoadedUrl());

        List<String> answers = new ArrayList<>();
        // The camera request is granted for the home origin and denied for any other origin,
        // giving grant then deny in order.
        for (String origin : new String[]{MainActivity.HOMEURL, "https://other.example"}) {
            web(activity).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
                @Override public Uri getOrigin() { return Uri.parse(origin); }
                @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
                @Override public void grant(String[] resources) { answers.add("grant"); }
                @Override public void deny() { answers.add("deny"); }
            });
        }
        assertEquals(Arrays.asList("grant", "deny"), answers);
    }

    @Test
    public void playerPagesUseTheDesktopUserAgentUntilLeft() {
        MainActivity activity = startGranted();
        WebView webView = activity.findViewById(R.id.webview);
        WebViewClient client = web(activity).getWebViewClient();

        client.shouldOverrideUrlLoading(webView, MainActivity.HOMEURL + "/player/5");
        // Player pages switch to a desktop user agent, and the switch holds from one player page
        // to the next.
        assertTrue(webView.getSettings().getUserAgentString().contains("Windows NT 10.0"));
        client.shouldOverrideUrlLoading(webView, MainActivity.HOMEURL + "/player/6");
        assertTrue(webView.getSettings().getUserAgentString().contains("Windows NT 10.0"));
        client.shouldOverrideUrlLoading(webView, MainActivity.HOMEURL + "/notice");
        // Leaving the player pages restores the WebView's own user agent, recognised by its ";
        // wv)" marker.
        assertTrue(webView.getSettings().getUserAgentString().contains("; wv)"));
    }

    @Test
    public void pageErrorGoesHomeExceptHostLookup() {
        MainActivity activity = startGranted();
        WebView webView = activity.findViewById(R.id.webview);
        WebViewClient client = web(activity).getWebViewClient();
        webView.loadUrl(MainActivity.HOMEURL + "/notice");

        // A host lookup failure leaves the page and shows no toast.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", MainActivity.HOMEURL + "/notice");
        assertEquals(MainActivity.HOMEURL + "/notice", web(activity).getLastLoadedUrl());
        assertNull(ShadowToast.getLatestToast());

        client.onReceivedError(webView, WebViewClient.ERROR_TIMEOUT, "timeout", MainActivity.HOMEURL + "/notice");
        // Any other error reloads home and shows a toast ending with the error description.
        assertEquals(MainActivity.HOMEURL, web(activity).getLastLoadedUrl());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("timeout"));
    }

    @Test
    public void playerAndExamPagesHoldTheWakeLock() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FOUR);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        WebView webView = activity.findViewById(R.id.webview);
        WebViewClient client = web(activity).getWebViewClient();
        // The latest wake lock made is taken to be the activity's.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();

        // Finishing a player page takes the lock, and finishing a page that is neither player nor
        // exam releases it.
        client.onPageFinished(webView, MainActivity.HOMEURL + "/player/5");
        assertTrue(wakeLock.isHeld());
        client.onPageFinished(webView, MainActivity.HOMEURL + "/notice");
        assertFalse(wakeLock.isHeld());
        client.onPageFinished(webView, MainActivity.HOMEURL + "/exam/2");
        assertTrue(wakeLock.isHeld());
        // Moving between two exam pages keeps the lock held, and a single non-exam page then
        // releases it.
        client.onPageFinished(webView, MainActivity.HOMEURL + "/exam/3");
        client.onPageFinished(webView, MainActivity.HOMEURL + "/notice");
        assertFalse(wakeLock.isHeld());

        // Loading the player page first gives the resume check a current URL to decide from.
        webView.loadUrl(MainActivity.HOMEURL + "/player/5");
        client.onPageFinished(webView, MainActivity.HOMEURL + "/player/5");
        controller.pause();
        // Pausing releases the lock, and resuming on a player page takes it again.
        assertFalse(wakeLock.isHeld());
        controller.resume();
        assertTrue(wakeLock.isHeld());
    }

    @Test
    public void downloadIsQueuedWithCookieAgentAndFileName() {
        MainActivity activity = startGranted();
        String url = "https://files.homework-portal.example/report/2";
        CookieManager.getInstance().setCookie(url, "sid=abc");
        // The first download names its file in Content-Disposition; the second has none, so its
        // name must come from the URL's last segment.
        web(activity).getDownloadListener().onDownloadStart(url, "TestAgent", "attachment; filename=\"report.pdf\"", "application/pdf", 10);
        web(activity).getDownloadListener().onDownloadStart("https://files.homework-portal.example/notes.txt", "TestAgent", null, "text/plain", 5);

        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        assertEquals(2, downloads.getRequestCount());
        DownloadManager.Request first = downloads.getRequest(0);
        assertEquals("report.pdf", shadowOf(first).getTitle().toString());
        assertTrue(shadowOf(first).getDestination().toString().endsWith("report.pdf"));
        // The request carries the site's cookie for the URL and the user agent passed to the
        // listener.
        assertTrue(shadowOf(first).getRequestHeaders().toString().contains("cookie sid=abc"));
        assertTrue(shadowOf(first).getRequestHeaders().toString().contains("User-Agent TestAgent"));
        assertEquals("notes.txt", shadowOf(downloads.getRequest(1)).getTitle().toString());
        // One start toast is expected after queuing.
        assertEquals("다운로드를 시작합니다.", ShadowToast.getTextOfLatestToast());
    }

    static File jpeg(String name, int orientation) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4x2 image, so a 90 degree turn shows up as a swap to 2x4.
            Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        // The orientation is written into the saved file's EXIF so the activity reads it from
        // disk.
        exif.saveAttributes();
        return file;
    }

    @Test
    @Config(shadows = {ShadowFileChooserParams.class, ShadowMediaScan.class})
    public void uploadHandsOnUprightImagesAndNullOnCancel() throws IOException {
        MainActivity activity = startGranted();
        WebView webView = activity.findViewById(R.id.webview);
        List<Uri[]> received = new ArrayList<>();
        WebChromeClient chrome = web(activity).getWebChromeClient();

        // Null chooser parameters are passed, so the activity must build its chooser without them.
        chrome.onShowFileChooser(webView, received::add, null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The camera capture intent must come first among the chooser's extra intents.
        Intent capture = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg("turned.jpg", ExifInterface.ORIENTATION_ROTATE_90))));
        Uri upright = received.get(0)[0];
        // A rotated image is delivered as a new upright copy named temp1.jpeg, with width and
        // height swapped to 2x4.
        assertEquals("temp1.jpeg", upright.getLastPathSegment());
        Bitmap bitmap = BitmapFactory.decodeFile(upright.getPath());
        assertEquals(2, bitmap.getWidth());
        assertEquals(4, bitmap.getHeight());

        chrome.onShowFileChooser(webView, received::add, null);
        Uri plain = Uri.fromFile(jpeg("plain.jpg", ExifInterface.ORIENTATION_NORMAL));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(plain));
        // An image with normal orientation is passed on as its own URI.
        assertEquals(plain, received.get(1)[0]);

        chrome.onShowFileChooser(webView, received::add, null);
        Uri gif = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "moving.gif"));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(gif));
        // The gif is never created on disk, yet its URI comes back unchanged.
        assertEquals(gif, received.get(2)[0]);

        chrome.onShowFileChooser(webView, received::add, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Cancelling delivers null to the page's callback, not an empty array.
        assertNull(received.get(3));

        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 23 to reach the pre-24 result path, and the finally block restores
        // it for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            chrome.onShowFileChooser(webView, received::add, null);
            // With no data on the result, the file the camera was told to write, named with an
            // IMG_ prefix, is delivered.
            activity.onActivityResult(MainActivity.FILECHOOSER_LOLLIPOP_REQ_CODE, Activity.RESULT_OK, null);
            assertTrue(received.get(4)[0].getLastPathSegment().startsWith("IMG_"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    @Config(shadows = ShadowVolume.class)
    public void backAndVolumeKeys() {
        MainActivity activity = startGranted();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // On a page without a remembered previous URL, back is handed to the page's
        // AndroidBackFun.
        assertEquals("javascript:AndroidBackFun();", web(activity).getLastLoadedUrl());

        ((WebView) activity.findViewById(R.id.webview)).loadUrl("https://help.homework-portal.example/faq");
        ((MainActivity.JavaScriptInterface) web(activity).getJavascriptInterface("Android")).getBeforeUrl(MainActivity.HOMEURL + "/notice");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // After getBeforeUrl records a page, back on an outside page loads that recorded page.
        assertEquals(MainActivity.HOMEURL + "/notice", web(activity).getLastLoadedUrl());

        ShadowVolume.adjustments.clear();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Volume up and down must reach the AudioManager as one raise and one lower, in that
        // order.
        assertEquals(Arrays.asList(AudioManager.ADJUST_RAISE, AudioManager.ADJUST_LOWER), ShadowVolume.adjustments);
    }
}
