/*
 * Robolectric tests of the object MainActivity exposes to its web page under the name "Android".
 * Each test starts the activity with permissions granted through MainActivityTest.startGranted,
 * calls a bridge method directly, and checks what comes back. Answers to the page are checked as
 * the last javascript: URL the shadow WebView loaded; actions outside the page are checked as the
 * intents the activity started. A local store details server stands in for the app store, and a
 * contacts provider registered on the resolver stands in for the device's contacts.
 */
package com.ixneren.mom;

import static com.ixneren.mom.MainActivityTest.startGranted;
import static com.ixneren.mom.MainActivityTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.time.Duration;

import store.DetailsPageServer;

/**
 * Run by Robolectric, so framework services, the WebView and started activities are shadows that
 * record their calls.
 */
@RunWith(RobolectricTestRunner.class)
public class JavaScriptInterfaceTest {

    /** The device's contacts: contact 7 has a phone number, the others none. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor takes the caller's projection, and each added row has exactly one value,
            // so a query asking for more than one column would make addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            // selectionArgs[0] carries the contact id; any id other than 7, such as 8, gets an
            // empty cursor.
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) && "7".equals(selectionArgs[0])) {
                cursor.addRow(new Object[]{"010-5555-0101"});
            }
            return cursor;
        }

        /**
         * Returning true marks the provider as ready so the resolver routes queries to it.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    static MainActivity.JavaScriptInterface bridge(Activity activity) {
        // Fetches the object the activity registered on its WebView under "Android", the name the
        // page's script calls it by.
        return (MainActivity.JavaScriptInterface) web(activity).getJavascriptInterface("Android");
    }

    @Test
    public void finishAppAndFullScreenFlag() {
        MainActivity activity = startGranted();
        bridge(activity).fullScreenFlag(true);
        // The flag is read back from the window attributes, so the test checks that the call
        // reached the window and not just a field.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        bridge(activity).fullScreenFlag(false);
        assertFalse((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        bridge(activity).finishApp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tokenPhoneNumberAndVersionGoToThePage() {
        MainActivity activity = startGranted();
        bridge(activity).getToken();
        // Expects the push token, the hashed device id from Util.GetDevicesUUID, the OS name and
        // '0' to go to the page's registerDevice function in that order.
        assertEquals("javascript:registerDevice('" + FirebaseInstanceId.getInstance().getToken() + "','"
                + Util.GetDevicesUUID(activity) + "','android','0');", web(activity).getLastLoadedUrl());

        bridge(activity).getPhoneNum();
        // Robolectric's TelephonyManager starts without a line number, so Util.getPhoneNum gives
        // "" and the page gets an empty string.
        assertEquals("javascript:setPhoneNum('');", web(activity).getLastLoadedUrl());
        shadowOf(activity.getSystemService(TelephonyManager.class)).setLine1Number("01012345678");
        bridge(activity).getPhoneNum();
        assertEquals("javascript:setPhoneNum('01012345678');", web(activity).getLastLoadedUrl());

        bridge(activity).getVersion();
        // Compared exactly, so this call must keep its form with no trailing semicolon, unlike the
        // other page calls.
        assertEquals("javascript:setVersion('2.1.3')", web(activity).getLastLoadedUrl());
    }

    @Test
    public void pickedContactNumberGoesToThePage() {
        // Registered before the activity starts so the activity's resolver finds this provider
        // under the contacts authority.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
        MainActivity activity = startGranted();
        bridge(activity).getTargetNum();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick must use MainActivity.CONTACT_REQ so the result comes back to the matching
        // branch of onActivityResult.
        assertEquals(MainActivity.CONTACT_REQ, pick.requestCode);

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "8")));
        // Contact 8 has no phone row, so nothing is sent to the page and the last URL is still the
        // home page.
        assertEquals(MainActivity.HOMEURL, web(activity).getLastLoadedUrl());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // Contact 7's number is passed through as stored, dashes included.
        assertEquals("javascript:setTargetNum('010-5555-0101');", web(activity).getLastLoadedUrl());
    }

    @Test
    public void smsMarketLinkAndDialIntents() {
        MainActivity activity = startGranted();
        // The argument is a query-string of msg and num; the second call swaps the order, so
        // parsing must go by key, not position.
        bridge(activity).sendMessage("msg=내일 수업&num=01012345678");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:01012345678", sms.getDataString());
        assertEquals("내일 수업", sms.getStringExtra("sms_body"));
        // Both keys can be given in either order and still produce the same kind of intent.
        bridge(activity).sendMessage("num=0101111&msg=hi");
        sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:0101111", sms.getDataString());
        assertEquals("hi", sms.getStringExtra("sms_body"));

        bridge(activity).updateApp();
        assertEquals("market://details?id=com.bitlworks.app.studygymparent.studygymparent", shadowOf(activity).getNextStartedActivity().getDataString());

        // A path starting with "/" is resolved against HOMEURL, while a full URL is opened as
        // given.
        bridge(activity).openLink("/static/saveImg/exam.png");
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(MainActivity.HOMEURL + "/static/saveImg/exam.png", link.getDataString());
        bridge(activity).openLink("https://news.homework-portal.example/static/saveImg/a.png");
        assertEquals("https://news.homework-portal.example/static/saveImg/a.png", shadowOf(activity).getNextStartedActivity().getDataString());

        bridge(activity).phoneCall("0212345678");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());
    }

    /** The version check answers off the UI thread: waits up to two seconds for what it loads. */
    static String pageAfterVersionCheck(Activity activity) throws InterruptedException {
        // Polls at most 20 times with 100 ms sleeps, about two seconds, stopping as soon as the
        // last URL differs from HOMEURL; idling the main looper runs the work the check posts
        // back.
        for (int i = 0; i < 20 && MainActivity.HOMEURL.equals(web(activity).getLastLoadedUrl()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return web(activity).getLastLoadedUrl();
    }

    @Test
    public void latestVersionIsOfferedOnlyWhenTheStoreHasANewerOne() throws Exception {
        MainActivity activity = startGranted();
        String appId = "com.bitlworks.app.studygymparent.studygymparent";
        // The store reports the same version the app has, so nothing should be sent to the page.
        try (DetailsPageServer store = new DetailsPageServer(appId, "2.1.3")) {
            // STOREURL is a static field, so this value stays in force after the try block closes
            // the server.
            MainActivity.STOREURL = store.detailsUrl();
            bridge(activity).getLatestVersion();
            assertEquals(MainActivity.HOMEURL, pageAfterVersionCheck(activity));
        }
        // STOREURL still points at the closed server, so this check fails to connect and the page
        // must again be left alone.
        bridge(activity).getLatestVersion();
        assertEquals(MainActivity.HOMEURL, pageAfterVersionCheck(activity));

        // Only a newer store version leads to a page call.
        try (DetailsPageServer store = new DetailsPageServer(appId, "2.2.0")) {
            MainActivity.STOREURL = store.detailsUrl();
            bridge(activity).getLatestVersion();
            // Right after the call the page is unchanged, so the answer comes later from a
            // background thread.
            assertEquals(MainActivity.HOMEURL, web(activity).getLastLoadedUrl());
            // Expects the store's version first and the installed version second.
            assertEquals("javascript:getCheckVersion('2.2.0','2.1.3');", pageAfterVersionCheck(activity));
        }
    }

    @Test
    public void sharePageSavesTheScreenshotAndSharesItThroughTheProvider() throws Exception {
        MainActivity activity = startGranted();
        WebView webView = activity.findViewById(R.id.webview);
        // Minimum sizes give the WebView a non-zero measured size, so the screenshot has pixels to
        // compare.
        webView.setMinimumWidth(40);
        webView.setMinimumHeight(30);
        bridge(activity).sharePage();
        // Idling a second of looper time lets delayed capture and sharing work run before the
        // intents are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared as a content URI under the app's provider authority, not as a file
        // path.
        assertEquals("content", shared.getScheme());
        assertEquals("com.bitlworks.app.studygymparent.provider", shared.getAuthority());
        // The shared name must match a file saved in the IxneRenImages folder under external
        // storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "IxneRenImages/" + shared.getLastPathSegment()).isFile());
        assertTrue(shared.getLastPathSegment().matches("ExamShare-\\d+\\.jpg"));
        Bitmap image = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(shared));
        // The decoded image must have the WebView's measured size, so the capture is taken at view
        // scale.
        assertEquals(webView.getMeasuredWidth(), image.getWidth());
        assertEquals(webView.getMeasuredHeight(), image.getHeight());
    }
}
