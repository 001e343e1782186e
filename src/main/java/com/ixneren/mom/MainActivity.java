/*
 * Runs one WebView that shows the portal site, attaches extra request headers (installation ID, OS
 * and a device UUID) to portal loads, and sends network URLs on other hosts to an outside browser.
 * Pages reach native features through the JavaScript bridge named "Android": contact picking, SMS,
 * the dialer, push-token registration, a store version check and screenshot sharing. The activity
 * answers by loading javascript: URLs such as setTargetNum or registerDevice back into the page.
 * Startup picks the first page from a notification URL, saved state or the permission status, and
 * the permission flow ends by loading HOMEURL. Flags on the chrome client and beforeUrl (set by
 * the page) steer the back key, and a screen wake lock is held only on player and exam pages.
 */
package com.ixneren.mom;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.jsoup.Jsoup;

/**
 * Owns all shared state; the nested chrome client, JavaScript bridge and WebView client reach back
 * into its fields (webView, extraHeaders, filePathCallbackLollipop, mCapturedImageURI) instead of
 * keeping their own.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request code 1 is also passed when launching SMS, store, link and dial intents, so their OK
     * results land in this switch case, which returns at once while filePathCallbackNormal is
     * null.
     */
    public final static int FILECHOOSER_NORMAL_REQ_CODE = 1;
    public final static int FILECHOOSER_LOLLIPOP_REQ_CODE = 2;
    /**
     * Contact-picker request; its result is turned into a phone number and handed to the page's
     * setTargetNum.
     */
    public final static int CONTACT_REQ = 3;
    /**
     * Holds the URL taken from the launch intent's "url" extra when that extra is a network URL.
     */
    public static String target_url = "";
    /**
     * Base of every in-app page: subpaths are appended to it (for example "/mobilePermission"),
     * and isPortal compares other URLs against its host.
     */
    public static String HOMEURL = "https://app.homework-portal.example/mom";    // 1. 파라미터 없이 주소
    /**
     * Store detail-page prefix; VersionChecker appends the application ID plus PREFIX to form the
     * page it fetches.
     */
    public static String STOREURL = "https://play.google.com/store/apps/details?id=";    // 스토어 상세 페이지 주소 (앱 ID 앞)
    /**
     * Shared with dispatchKeyEvent and onActivityResult, which read and reset its two back-key
     * flags.
     */
    public CustomChromeClient customChromeClient;
    public Canvas canvas;

    int n;
    /**
     * Remembers whether the desktop-style user agent is set, so shouldOverrideUrlLoading swaps the
     * string only when navigation enters or leaves a /player page.
     */
    boolean playerUserAgent;

    // 공유하기 버튼
    ImageView iv_share;

    // 요청 시 함께 보내는 헤더
    private Map<String, String> extraHeaders;

    /**
     * Request code for the runtime permission request; onRequestPermissionsResult only judges
     * grant results under this code.
     */
    private static final int WRITEREAD_PERMISSIONS = 1001;

    // 이미지 저장시 겹치지 않고 쓰기 위한 이미지 Count
    private int imageCount = 0;

    // 파일 선택 결과 콜백
    private ValueCallback<Uri[]> filePathCallbackLollipop;
    /**
     * Single-Uri chooser callback, cleared after it is answered so it is answered once.
     */
    private ValueCallback<Uri> filePathCallbackNormal;

    /**
     * 음량 조절 및 화면 꺼짐 방지를 위한 요소.
     */
    private AudioManager audioManager;
    private PowerManager pm;
    private PowerManager.WakeLock wl;

    /**
     * 인터넷 미연결 상태 화면.
     */
    private ImageView no_connectedImage;
    private RelativeLayout noconnectedView;

    String photoPath;

    /**
     * 화면 사용에 필요한 요소들
     */
    // 웹뷰
    private WebView webView;        // 1. 웹뷰

    // 백키 및 복원용 URL
    private String beforeUrl = null;
    /**
     * Written on save and read in onCreate when saved state exists.
     */
    private String restoreUrl = null; // 복원 URL


    /**
     * Rechecks connectivity on every return to the foreground and re-takes the wake lock that
     * onPause gave up, so a player or exam page keeps the screen lit again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("--", "on resume");
        if (NetworkUtil.getConnectivityStatus(MainActivity.this) == NetworkUtil.TYPE_NOT_CONNECTED) {
            noconnectedView.setVisibility(View.VISIBLE);
        } else {
            noconnectedView.setVisibility(View.INVISIBLE);
        }
        // 플레이어/시험 페이지로 돌아오면 화면 꺼짐 방지 다시 적용
        String url = webView.getUrl();
        // getUrl is null before the first page has loaded, hence the null check.
        if (url != null && keepsScreenOn(url)) {
            wl.acquire();
        }
    }

    /**
     * Lets the screen sleep while the activity is not in front; the isHeld check avoids releasing
     * a lock that was never taken.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (wl.isHeld()) {
            wl.release();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The header map is filled before any loadUrl below, so the first request already carries
        // instID and currentOS; shouldOverrideUrlLoading later adds "device".
        extraHeaders = new HashMap<>();
        playerUserAgent = false;

        MyFirebaseMessagingService.createNotifyChannel(this);
        extraHeaders.put("instID", BuildConfig.INSTID);
        extraHeaders.put("currentOS", "android");

        setContentView(R.layout.activity_main);
        setStatusBarColor(this, ContextCompat.getColor(getApplicationContext(), R.color.colorTop));

        // 인터넷 연결 끊어졌을 때 보이는 화면 설정.
        RelativeLayout layout = findViewById(R.id.activity_main);
        // The offline overlay is built in code and added last to the root layout, so it draws over
        // the WebView when visible; onResume decides its visibility.
        noconnectedView = new RelativeLayout(this);
        no_connectedImage = new ImageView(this);
        no_connectedImage.setImageResource(R.drawable.no_internet);
        no_connectedImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        no_connectedImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        noconnectedView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        noconnectedView.addView(no_connectedImage);
        layout.addView(noconnectedView);
        // Starts hidden; the real connectivity state is applied in onResume, which runs after
        // onCreate.
        noconnectedView.setVisibility(View.INVISIBLE);


        // 화면 꺼짐 방지용 WakeLock
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the display on at full brightness while held.
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MyWakeLockTag");
        // Without reference counting, one release drops the lock however many times acquire was
        // called, so repeated page loads calling acquire never need matching releases.
        wl.setReferenceCounted(false);

        // 1. 웹뷰 세팅
        webView = findViewById(R.id.webview);
        // 음량 조절을 위한 요소
        audioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);

        setLayout();

        // The constructor does nothing with the WebView it is given.
        customChromeClient = new CustomChromeClient(webView);
        // Fixing text zoom at 100 keeps page layout independent of the system font-size setting.
        webView.getSettings().setTextZoom(100);      // 폰트 사이즈 조절금지
        webView.setWebViewClient(new WebViewController());
        webView.setWebChromeClient(customChromeClient);
        // Hands downloads to the system DownloadManager rather than the WebView, copying the
        // page's cookies and user agent so the server sees the same session.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setMimeType(mimetype);
                String cookies = CookieManager.getInstance().getCookie(url);
                request.addRequestHeader("cookie", cookies);
                request.addRequestHeader("User-Agent", userAgent);
                request.setDescription("Downloading file...");
                // guessFileName derives the name from the URL, Content-Disposition and MIME type;
                // a URL ending in "/report.pdf" with no disposition header yields "report.pdf",
                // used both as the title and the file name in Downloads.
                request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(
                        DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS,
                        URLUtil.guessFileName(url, contentDisposition, mimetype));
                // enqueue returns at once; progress and completion appear as a system
                // notification.
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                dm.enqueue(request);
                Toast toast = Toast.makeText(getApplicationContext(), "다운로드를 시작합니다.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

        // 웹뷰 설정
        WebSettings webSettings = webView.getSettings();
        // Safe Browsing can only be switched off through this call on API 26 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.getSettings().setSafeBrowsingEnabled(false);
        }
        webSettings.setJavaScriptEnabled(true);
        // Compatibility mode lets a secure page load some insecure subresources, such as images,
        // without blocking them all.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAppCacheEnabled(true);

        // Lets WebView.draw render the whole document rather than only the visible part, which
        // takeScreenshot relies on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }

        // 3. 터치 리스너
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // 터치 동작
                motionEvent.getAction();
                // Returning false leaves every touch for the WebView to handle as usual.
                return false;
            }
        });

        // 4. 자바스크립트 인터페이스 처리
        webView.addJavascriptInterface(new JavaScriptInterface(), "Android");

        // 5. 인탠트 처리
        Intent intent = getIntent();

        // 앱 처음 켰을 때(앱이 죽어있을 때) : MainActivity onCreate
        Log.i("MyFirebaseMsgService", " onCreate 호출 !!! ");

        // 백그라운드 돌아갔을 때를 대비한 처리
        if (savedInstanceState != null) {
            Log.i("OutState", "onRestore 호출 !!!");

            // After a process restart, reloads the URL that onSaveInstanceState stored under
            // "url".
            restoreUrl = savedInstanceState.getString("url");
            webView.loadUrl(restoreUrl, extraHeaders);
        } else {
            Log.i("OutState", "savedInstanceState is null ");
        }
        Bundle bundle = intent.getExtras();
        // Only an http or https "url" extra is used, for example the link in a tapped
        // notification; anything else falls through to the permission-driven start.
        if (bundle != null && URLUtil.isNetworkUrl(bundle.getString("url"))) {
            // 번들에 열 주소가 있는 경우
            target_url = bundle.getString("url");
            Log.i("MyFirebaseMsgService", "BUNDLE URL : " + target_url);
            // MainActivity url 변경(메인 페이지)
            Log.i("MyFirebaseMsgService", "is Budle OK");
            webView.loadUrl(target_url, extraHeaders);
            Log.i("LoadURL", target_url + "   " + extraHeaders);
        } else {
            // 번들 값이 비어 있거나 열 주소가 없는 경우
            webView.loadUrl("", extraHeaders);    // 빈값 로드해주고

            // 6. 초기 로딩 시 권한 처리
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Startup checks only these four permissions: all granted loads HOMEURL, any
                // missing loads the permission guide page and shows the dialog; below API 23
                // permissions are granted at install, so HOMEURL loads straight away.
                if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                        && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {      // 위험 권한 허용을 체크한다

                    // 권한 다 허락한 상태
                    webView.loadUrl(HOMEURL, extraHeaders);
                    Log.i("LoadURL", "HOMEURL :  " + HOMEURL + "   " + extraHeaders);

                } else {
                    // 권한 하나 이상 미허락 상태 : 앱 접근 권한 안내 페이지 로드
                    webView.loadUrl(HOMEURL + "/mobilePermission", extraHeaders);
                    // The dialog cannot be dismissed by back or outside taps, so the only way on
                    // is the confirm button, which calls checkPermission.
                    final AlertDialog.Builder ab = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogStyle);
                    ab.setTitle("[ 필수 접근 권한 안내 ]");
                    ab.setMessage(Html.fromHtml("<ul class=\"desc\"><p>1. 기기 사진, 미디어, 파일 액세스</p>- 프로필, 댓글, 문제 풀이 과정 이미지 첨부<p>2. 전화걸기 및 관리</p>- 로그인<br/>- 푸시 기기 등록<br/>- 학원 전화걸기<p>3. 사진 및 동영상 촬영</p>- 프로필, 댓글, 문제 풀이 과정 사진 촬영<p>위 권한을 모두 허용하여야 <br/>앱 이용이 가능합니다.</p>"));
                    ab.setCancelable(false);
                    ab.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            checkPermission();
                        }
                    });
                    //AlertDialog를 보여주고
                    AlertDialog alertDialog = ab.show();
                    // The message TextView exists only after show, so it is looked up afterwards
                    // to enlarge the HTML text.
                    TextView textView = alertDialog.findViewById(android.R.id.message);
                    textView.setTextSize(15);
                }
            } else {
                // 마쉬멜로우 버전 미만
                webView.loadUrl(HOMEURL, extraHeaders);
                Log.i("LoadURL", "HOMEURL :  " + HOMEURL + "   " + extraHeaders);
            }
        }
    }

    /**
     * 웹뷰 참조 설정
     */
    private void setLayout() {
        webView = findViewById(R.id.webview);
    }

    /**
     * 상태바 색 변경
     *
     * @param activity
     * @param colorId
     */
    public static void setStatusBarColor(Activity activity, int colorId) {
        // Above LOLLIPOP it paints the status bar white and asks for dark icons through the
        // light-status-bar flag; otherwise it paints it black.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            final Window window = activity.getWindow();
            // 상태바, 네비게이션 바 영역까지 영역을 넓혀서 컬러를 칠할 수 있도록 한다.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The bar color only applies when the window draws system bar backgrounds and the
            // translucent-status flag is off.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 색상을 칠한다.
            window.setStatusBarColor(Color.parseColor("#FFFFFF"));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            final Window window = activity.getWindow();
            // 색상을 칠한다.
            window.setStatusBarColor(Color.parseColor("#000000"));
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i("OutState", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        Log.i("OutState", "url : " + webView.getUrl());
        // The "url" key is read back both by onCreate and by onRestoreInstanceState.
        outState.putString("url", webView.getUrl());
        restoreUrl = webView.getUrl();
    }

    /**
     * 액티비티가 백그라운드에 있다가 다시 돌아왔을 경우
     *
     * @param savedInstanceState
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.i("OutState", "onRestoreInstanceState 호출 !!");
        // 액티비티가 백그라운드에 있다가 다시 돌아왔을 경우
        if (savedInstanceState != null) {
            // Runs after onStart, so the saved URL is loaded here as well as in onCreate.
            if (savedInstanceState.containsKey("url")) {
                String url = savedInstanceState.getString("url");
                webView.loadUrl(url, extraHeaders);
            }
        }
        super.onRestoreInstanceState(savedInstanceState);   // END
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.i("MyFirebaseMsgService", "onActivityResult 호출 !! ");
        Log.e("==", "on activity result code =" + resultCode);
        super.onActivityResult(requestCode, resultCode, intent);
        // Only OK results reach the switch; any other result answers a pending Lollipop chooser
        // with null and marks the chooser as cancelled for the back key.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case FILECHOOSER_NORMAL_REQ_CODE:

                    if (filePathCallbackNormal == null) return;
                    Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                    filePathCallbackNormal.onReceiveValue(result);
                    filePathCallbackNormal = null;
                    break;
                // The picked contact URI ends in the contact ID; for ".../contacts/42" the query
                // asks the Phone table for rows whose CONTACT_ID is "42", and the first number
                // found is passed to setTargetNum.
                case CONTACT_REQ:
                    // 선택한 연락처의 전화번호를 페이지로 전달
                    Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{intent.getData().getLastPathSegment()}, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            webView.loadUrl("javascript:setTargetNum('" + cursor.getString(0) + "');");
                        }
                        // The cursor is closed whether or not a row was found.
                        cursor.close();
                    }
                    break;
                case FILECHOOSER_LOLLIPOP_REQ_CODE:
                    // With no pending callback there is nothing to deliver, so only the back-key
                    // flags are set, making the next back press call AndroidBackFun.
                    if (filePathCallbackLollipop == null) {
                        customChromeClient.fileHandleViewFlag = false;
                        customChromeClient.fileHandleCancel = true;
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // On API 23 an Intent whose getData is null is also treated as a
                            // camera capture; on other versions only a null Intent is. For
                            // example, a camera app returning an empty Intent on API 23 leads to
                            // mCapturedImageURI being sent.
                            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                                if (resultCode == RESULT_OK) {
                                    Uri[] results = null;
                                    Log.i("onActivityResult", "(data == null) : " + (intent == null));
                                    if (intent == null || intent.getData() == null) {
                                        // The camera wrote its image to the path set in
                                        // onShowFileChooser, so that URI stands in for the result.
                                        results = new Uri[]{mCapturedImageURI};
                                        Log.i("onActivityResult", "data not null: " + mCapturedImageURI);
                                    } else {
                                        results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                                    }
                                    Log.i("onActivityResult", "results : " + results);
                                    // parseImageData answers and clears filePathCallbackLollipop.
                                    parseImageData(results);

                                }
                            } else {
                                if (resultCode == RESULT_OK) {
                                    Uri[] results = null;
                                    Log.i("onActivityResult", "(data == null) : " + (intent == null));
                                    if (intent == null) {
                                        results = new Uri[]{mCapturedImageURI};
                                    } else {
                                        results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                                    }
                                    Log.i("onActivityResult", "results : " + results);
                                    parseImageData(results);
                                }

                            }
                        }
                    }
                    break;
            }
        } else {
            // The WebView must receive an answer, even null, before it will open another file
            // chooser.
            if (filePathCallbackLollipop != null) {
                filePathCallbackLollipop.onReceiveValue(null);
                filePathCallbackLollipop = null;
                customChromeClient.fileHandleViewFlag = false;
                customChromeClient.fileHandleCancel = true;
            }
        }
    }

    /**
     * The back key is always consumed, on both down and up, so it never finishes the activity; on
     * down, the first matching case wins: chooser just opened, chooser cancelled, a page under
     * /mom, or any other page.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int action = event.getAction();
        final int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("BACK", "Before URL 1");

            Log.d("BACK", "customChromeClient.fileHandleViewFlag : " + customChromeClient.fileHandleViewFlag);
            Log.d("BACK", "customChromeClient.fileHandleCancel : " + customChromeClient.fileHandleCancel);
            if (action == KeyEvent.ACTION_DOWN) {
                Log.d("BACK", "Before URL 2");
                // Right after the chooser opened, the first back press clears the flag and lets
                // the page close its own upload view.
                if (customChromeClient.fileHandleViewFlag) {
                    Log.d("BACK", "Before URL 3");
                    customChromeClient.fileHandleViewFlag = false;
                    webView.loadUrl("javascript:AndroidBackFun();");
                    return true;
                } else if (!customChromeClient.fileHandleViewFlag && customChromeClient.fileHandleCancel) {
                    // After a cancelled chooser, one back press goes to the page and clears the
                    // cancel flag.
                    Log.d("BACK", "Before URL 4");
                    customChromeClient.fileHandleCancel = false;
                    webView.loadUrl("javascript:AndroidBackFun();");
                    return true;
                } else if (webView.getUrl().contains("/mom")) {
                    // Pages whose URL contains /mom decide back navigation themselves through
                    // AndroidBackFun.
                    Log.d("BACK", "Before URL 5");
                    webView.loadUrl("javascript:AndroidBackFun();");
                } else if (!webView.getUrl().contains("/mom")) {
                    // Any other page returns to beforeUrl, the address the page last supplied
                    // through getBeforeUrl.
                    Log.d("BACK", "Before URL 6");
                    Log.d("BACK", "beforeUrl : " + beforeUrl);
                    webView.loadUrl(beforeUrl, extraHeaders);
                } else {
                    Log.d("BACK", "Before URL 7 not thing");
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 음량 조절 버튼 키
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys change the media volume with a click sound, only on key down.
        int action = event.getAction();

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                }
                break;
        }
        // Returning true marks every key that reaches here as handled, so no key gets the default
        // onKeyDown handling.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If any of the four core permissions is still missing and at least one of them may
            // still be asked for (not set to "don't ask again"), the request is repeated through
            // checkPermission.
            if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {      // 위험 권한 허용을 체크한다
                // 다시 묻지 않기로 거부된 권한만 남았으면 다시 요청하지 않는다 (요청이 곧바로 거부되어 반복됨)
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                        || shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
                        || shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                    checkPermission();
                }
            }
        }

        // Only results of WRITEREAD_PERMISSIONS are judged; indices 0 to 3 follow the request
        // order in checkPermission: read storage, write storage, phone state, camera.
        if (requestCode == WRITEREAD_PERMISSIONS) {
            // Needs at least four results and the first four granted; for example, a denied CAMERA
            // at index 3 leaves the current page and only logs.
            if (grantResults.length > 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED
                    && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                setDevice();
                webView.loadUrl(HOMEURL, extraHeaders);
            } else {
                Log.d("", "Permission always deny");
            }
        }
    }

    /**
     * Runtime Permission check
     * 모든 권한이 허용되어 있으면 메인 페이지를 로드하고, 아니면 권한을 요청한다.
     */
    private void checkPermission() {
        // Loads HOMEURL only when all twelve listed permissions are granted (including SMS and
        // contacts, which onCreate does not check); otherwise asks for all twelve at once and
        // continues in onRequestPermissionsResult.
        Log.i("Permission Check", "checkPermission");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {      // 위험 권한 허용을 체크한다

                // setDevice runs before the home page load in each success path.
                setDevice();
                webView.loadUrl(HOMEURL, extraHeaders);

            } else {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
                }
                // The order of this array fixes the grantResults indices checked in
                // onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE
                        , Manifest.permission.CAMERA, Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS
                        , Manifest.permission.READ_CONTACTS, Manifest.permission.VIBRATE, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                        Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE}, WRITEREAD_PERMISSIONS);
            }
        } else {

            // Below API 23 there is no runtime request, so the home page loads directly.
            setDevice();
            webView.loadUrl(HOMEURL, extraHeaders);
        }
    }

    /**
     * The argument means "show the status bar": true clears fullscreen and repaints the bar, false
     * hides it; fullScreenFlag passes the opposite of the page's flag.
     */
    public void statusbarVisibility(boolean fullScreenStatus) {
        View decorView = getWindow().getDecorView();
        if (fullScreenStatus) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setStatusBarColor(this, ContextCompat.getColor(getApplicationContext(), R.color.colorTop));
            Log.d("STATUSLOG", "VISIBLE : " + View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else {

            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Log.d("STATUSLOG", "HIDE : " + (View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN));
        }
    }

    // 카메라 촬영 이미지 저장 위치
    private Uri mCapturedImageURI;

    /**
     * Grants page permission requests by origin, logs console output and opens the image chooser;
     * its two public flags tell dispatchKeyEvent what state the chooser left behind.
     */
    public class CustomChromeClient extends WebChromeClient {

        /**
         * True from the moment the chooser is launched until a back press or a failed type lookup
         * in parseImageData changes it.
         */
        public boolean fileHandleViewFlag = false;     // back 관련
        /**
         * True when the chooser came back cancelled or without a callback; the next back press
         * clears it.
         */
        public boolean fileHandleCancel = false;        // back 관련

        public CustomChromeClient(WebView webView) {

        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {   // 포털 페이지가 요청하는 퍼미션만 허가
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Every resource a page asks for (for example camera or microphone) is granted
                // only when the origin's host equals HOMEURL's host; all other origins are denied.
                if (isPortal(request.getOrigin())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
                Log.i("BACK", "onPermissionRequest!!!!");
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.d("CONSOLELOG", consoleMessage.message() + "\n line number : " + consoleMessage.lineNumber());
            return super.onConsoleMessage(consoleMessage);
        }

        /**
         * 카메라 촬영 또는 이미지 파일 선택 창을 띄운다.
         *
         * @param webView
         * @param filePathCallback
         * @param fileChooserParams
         * @return
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A previous request still waiting is answered with an empty array before being
            // replaced, so the WebView never keeps an unanswered callback.
            if (filePathCallbackLollipop != null) {
                filePathCallbackLollipop.onReceiveValue(new Uri[0]);
                filePathCallbackLollipop = null;
            }
            filePathCallbackLollipop = filePathCallback;

            // Camera shots go into a fixed folder on external storage, created on first use.
            File imageStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/IxneRenImages");
            if (!imageStorageDir.exists()) {
                // 이미지 저장 폴더 생성
                imageStorageDir.mkdirs();
            }
            // Create camera captured image file path and name
            File file = new File(imageStorageDir + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");
            // The millisecond timestamp in the name keeps shots apart; this URI is what
            // onActivityResult falls back to when the camera returns no data.
            mCapturedImageURI = Uri.fromFile(file);
            Log.i("onActivityResult", "mCapturedImageURI : " + mCapturedImageURI);
            // Camera capture image intent
            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the camera writes the full image to the given path and may return
            // no Intent data, which is why onActivityResult checks for a null Intent.
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

            // Create file chooser intent
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");

            Intent chooserIntent = Intent.createChooser(i, "이미지 업로드");
            // EXTRA_INITIAL_INTENTS adds the camera as an extra choice beside apps that can supply
            // an image.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    new Parcelable[]{captureIntent});

            startActivityForResult(chooserIntent, FILECHOOSER_LOLLIPOP_REQ_CODE);

            // Set after launch so the first back press after returning is routed to the page.
            fileHandleViewFlag = true;
            // Returning true tells the WebView that the app will answer filePathCallback later.
            return true;
        }
    }

    /**
     * 자바스크립트 인터페이스
     */
    public class JavaScriptInterface {

        // 해당 안드로이드 앱(네이티브) 종료함수
        @JavascriptInterface
        public void finishApp() {
            finish();
        }

        // 이전 URL 가져오기
        @JavascriptInterface
        public void getBeforeUrl(final String url) {
            // Bridge methods run on a WebView background thread, so state changes and WebView
            // calls are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Read by dispatchKeyEvent when the current URL does not contain /mom.
                    beforeUrl = url;
                    Log.d("BACK", "Before URL 9 : " + beforeUrl);
                }
            });
        }

        // 풀스크린
        @JavascriptInterface
        public void fullScreenFlag(final boolean screenFlag) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A true flag from the page hides the status bar; false shows it again.
                    if (screenFlag) {
                        statusbarVisibility(false);
                        Log.d("STATUSLOG", " FullscreenOn");
                    } else {
                        statusbarVisibility(true);
                        Log.d("STATUSLOG", " FullscreenOff");
                    }

                }
            });
        }

        // 기기 토큰 가져오기
        @JavascriptInterface
        public void getToken() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Java string concatenation writes a null token as the text "null" inside the
                    // registerDevice call.
                    String token = FirebaseInstanceId.getInstance().getToken();
                    String uuid = Util.GetDevicesUUID(getApplicationContext());
                    // Sends the push token, device UUID, platform and installation ID to the
                    // page's registerDevice function.
                    webView.loadUrl("javascript:registerDevice('" + token + "','" + uuid + "','android','" + BuildConfig.INSTID + "');");
                    Log.e("registerDevice", "registerDevice = token : " + token + "/ instId :" + BuildConfig.INSTID + "    /  uuid : " + uuid);
                }
            });
        }

        // 기기 전화번호 뽑아오고 추가
        @JavascriptInterface
        public void getPhoneNum() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String phone_num = Util.getPhoneNum(getApplicationContext());
                    Log.e("==", "phone num = " + phone_num);
                    // The number is quoted as a JavaScript string literal in the setPhoneNum call.
                    webView.loadUrl("javascript:setPhoneNum('" + phone_num + "');");
                }
            });
        }

        // 타겟 번호 뽑아오고 추가
        @JavascriptInterface
        public void getTargetNum() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // ACTION_PICK: 연락처 목록에서 선택
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    // The picked contact comes back in onActivityResult under CONTACT_REQ.
                    startActivityForResult(intent, CONTACT_REQ);

                }
            });
        }

        // send message
        @JavascriptInterface
        public void sendMessage(final String str) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String sms_body = null;
                    String sms_phone_num = null;
                    // Parses a query-like string: "msg=hi&num=5551234" splits on "&" into "msg=hi"
                    // and "num=5551234", then on "sg=" and "um=" to give body "hi" and number
                    // "5551234". A message containing "&" is cut at that character.
                    String buffers[] = str.split("&");
                    for (String item : buffers) {
                        if (item.contains("msg=")) {
                            String body[] = item.split("sg=");
                            if (body.length > 1) {
                                sms_body = body[1];
                            }
                        } else if (item.contains("num=")) {
                            String num[] = item.split("um=");
                            if (num.length > 1) {
                                sms_phone_num = num[1];
                            }
                        }
                    }
                    // ACTION_SENDTO with an smsto: URI opens a messaging app with the text filled
                    // in; it does not send by itself. A missing num key leaves the number null,
                    // which concatenates as "null".
                    Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + sms_phone_num));
                    sms.putExtra("sms_body", sms_body);
                    startActivityForResult(sms, 1);
                }
            });
        }

        /**
         * get() blocks until the store lookup ends (up to the 30-second timeout), so it waits on a
         * new thread rather than the bridge or UI thread.
         */
        @JavascriptInterface
        public void getLatestVersion() {
            // 스토어 조회(최대 30초)는 UI 스레드를 막지 않도록 별도 스레드에서 기다린다
            new Thread(new Runnable() {
                @Override
                public void run() {
                    VersionChecker versionChecker = new VersionChecker();
                    try {
                        String latestVersion = versionChecker.execute().get();
                        // Drops a "-DEBUG" suffix so "1.2.3-DEBUG" compares equal to "1.2.3".
                        String currentVersion = BuildConfig.VERSION_NAME.replace("-DEBUG", "");
                        Log.i("UPDATE", "LatestVersion : " + latestVersion + "    versionName : " + currentVersion);
                        // A missing or empty store version is replaced by the current one, which
                        // means no update prompt.
                        if (latestVersion == "" || latestVersion == null || latestVersion.isEmpty()) {
                            Log.i("UPDATE", "LatestVersion Before: " + latestVersion);
                            latestVersion = currentVersion;
                            Log.i("UPDATE", "LatestVersion After: " + latestVersion);
                        }
                        // Plain string inequality, not ordering: "1.2.10" against "1.2.9" prompts,
                        // and so does a store version older than the installed one.
                        if (!latestVersion.equals(currentVersion)) {
                            // 현재버전과 업데이트 버전이 다를 경우
                            final String checkVersion = "javascript:getCheckVersion('" + latestVersion + "','" + currentVersion + "');";
                            // The result comes from a plain thread, so loadUrl is posted to the UI
                            // thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(checkVersion);
                                }
                            });
                        } else {
                            Log.i("UPDATE", "No UPDATE DATA");
                        }
                    } catch (InterruptedException e) {
                        // Failures are only logged, and the page gets no getCheckVersion call.
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }

                }
            }).start();
        }

        @JavascriptInterface
        public void updateApp() {
            // Builds the same application ID used by VersionChecker and opens its store entry
            // through the market: scheme.
            String apkURL = "market://details?id=" + BuildConfig.APPLICATION_ID + "." + BuildConfig.PREFIX;
            Log.d("UPDATE", "updateApp Call !!!");
            final Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(apkURL));
            startActivityForResult(browser, 1);
        }

        // 앱 버전 가져오기
        @JavascriptInterface
        public void getVersion() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PackageManager pm = getPackageManager();
                    String version = null;
                    try {
                        // Package 0 flags are enough here, since only versionName is read.
                        PackageInfo pi = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
                        version = pi.versionName;
                        webView.loadUrl("javascript:setVersion('" + version + "')");
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // OPEN LINK
        @JavascriptInterface
        public void openLink(String url) {
            // Relative saved-image paths are made absolute: "/static/saveImg/a.png" becomes
            // HOMEURL + "/static/saveImg/a.png"; any URL containing "http" anywhere is left as it
            // is.
            if (url.contains("/static/saveImg/") && !url.contains("http")) {
                url = HOMEURL + url;
            }
            Intent intentLink = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivityForResult(intentLink, 1);
        }

        // 화면 공유 하기
        @JavascriptInterface
        public void sharePage() {
            // Starts the chain takeScreenshot, SaveImage, shareScreenshot on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("SHARE", "공유 호출 !!");
                    takeScreenshot();
                }
            });
        }

        // 전화 걸기
        @JavascriptInterface
        public void phoneCall(String phone_num) {
            final String tel_url = "tel:" + phone_num;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // ACTION_DIAL opens the dialer with the number filled in and needs no call
                        // permission; any exception, such as no dialer app, is ignored.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel_url));
                        startActivityForResult(intent, 100);
                    } catch (Exception ex) {

                    }
                }
            });
        }

        // 확인용
        @JavascriptInterface
        public void onPageOpen(final String url) {
        }

    }

    /**
     * Scrapes the installed app's store page for its listed version and returns null on any
     * failure.
     */
    public class VersionChecker extends AsyncTask<String, String, String> {

        private String newVersion = null;
        private String currentVersion = null;

        @Override
        protected String doInBackground(String... params) {

            try {
                // 구글 플레이스토어 버전체크
                final String appId = BuildConfig.APPLICATION_ID + "." + BuildConfig.PREFIX;
                String storeUrl = STOREURL + appId;
                Log.d("STOREID", "STOREID : " + storeUrl);

                // currentVersion is kept only for the log in onPostExecute.
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                currentVersion = packageInfo.versionName;
                // When the selector matches nothing, first() returns null and ownText throws,
                // which the catch below turns into a null result; the timeout is 30000 ms.
                newVersion = Jsoup.connect(storeUrl)
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select(".xyOfqd .hAyfc:nth-child(4) .htlgb span")
                        .first()
                        .ownText();
                Log.d("STOREID", "newVersion : " + newVersion);
                return newVersion;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            // Only logs; the caller takes the result through get() instead.
            if (onlineVersion != null && !onlineVersion.isEmpty()) {
                Log.d("STOREID", "onlineVersion : " + onlineVersion);
            }
            Log.d("UPDATE", "Current version " + currentVersion + "  /   playstore version " + onlineVersion);
        }
    }

    /**
     * 웹뷰 클라이언트
     */
    private class WebViewController extends WebViewClient {
        /**
         * For each navigation: switch the user agent on entering or leaving /player, add the
         * device header, then route the URL.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
            Log.d("LoadURL2", "shouldOverrideUrlLoading "+" URL:" + webView.getUrl());
            // 플레이어 페이지에서는 데스크톱 유저 에이전트 사용
                if(url.contains("/player") && !playerUserAgent)
                {
                    // The desktop-style string applies only while a /player URL is being entered;
                    // playerUserAgent stops repeated swaps on later player URLs.
                    webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64)) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.99 Mobile Safari/537.36");
                    Log.d("LoadURL2",  "useragent111"+":"+webView.getSettings().getUserAgentString());
                    playerUserAgent=true;
                }
                else if(playerUserAgent && !url.contains("/player")) {
                    // Leaving /player restores an Android WebView-style string built from this
                    // device's release, model and build ID.
                    webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + "; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/537.36");
                    playerUserAgent=false;
                    Log.d("LoadURL2", "useragent222"+":"+webView.getSettings().getUserAgentString());
                }

            // Login and the permission page get no new device header, but once put, "device" stays
            // in the map for all later loads, including those pages.
            if(url.contains("/login") || url.equals(HOMEURL+"/mobilePermission")){  // 이 두개일 때는 device 값 넣을 필요 없음.
            }
            else{     // 나머지일 경우 항상 device 값 넣어줌
                String device_id = Util.GetDevicesUUID(getApplicationContext());
                Log.i("device", "device : " + device_id);
                extraHeaders.put("device", device_id);
            }

            // URLs containing "youtube.com" are swallowed: returning true without loading means
            // nothing happens.
            if (url.contains("youtube.com")) {
                return true;
            } else if (url.startsWith("tel:")) {
                // Opens the dialer for tel: links; its result arrives under
                // FILECHOOSER_NORMAL_REQ_CODE.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivityForResult(intent, FILECHOOSER_NORMAL_REQ_CODE);
                return true;
            } else if (URLUtil.isNetworkUrl(url) && !isPortal(Uri.parse(url))) {   // 외부 사이트는 브라우저로
                // http and https URLs on any other host open in an outside app chosen by the
                // system.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }else {
                // Portal and non-network URLs are loaded again by hand so extraHeaders go with
                // them; returning true cancels the WebView's own header-less load.
                webView.loadUrl(url, extraHeaders);
                return true;        // 로드후 true
            }
        }


        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            switch (errorCode) {
                // Host lookup errors, for example when offline, leave the page as it is.
                case WebViewClient.ERROR_HOST_LOOKUP:
                    return;
            }
            // Any other error shows a toast with the description and returns to HOMEURL.
            Toast.makeText(getApplicationContext(), "페이지에 문제가있어 메인페이지로 이동합니다." + description, Toast.LENGTH_SHORT).show();
            MainActivity.this.webView.loadUrl(HOMEURL, extraHeaders);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (url.contains("/exam_detail")) {
                // Pages under /exam_detail render with a software layer; all other pages go back
                // to a hardware layer.
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } else {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        }

        /**
         * 페이지 로딩이 끝났을 때 호출
         *
         * @param view
         * @param url
         */

        @Override
        public void onPageFinished(final WebView view, final String url) {

            if (url.equals(HOMEURL) || url.contains("login")) {
                String version = null;
                PackageManager pm = getPackageManager();
                try {
                    PackageInfo i = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
                    version = i.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // Holds the wake lock on player and exam pages and releases it on any other page.
            if (keepsScreenOn(url)) {
                wl.acquire();
            } else if (wl.isHeld()) {
                wl.release();
            }
        }
    }

    // 플레이어/시험 페이지는 화면 꺼짐 방지
    private static boolean keepsScreenOn(String url) {
        // Substring match, so "/exam_detail" and "/examlist" both count.
        return url.contains("/player") || url.contains("/exam");
    }

    // 포털(HOMEURL)과 같은 호스트인지
    private static boolean isPortal(Uri uri) {
        // Exact host comparison: a subdomain of HOMEURL's host is not a portal host, and a URI
        // with no host never matches.
        return Uri.parse(HOMEURL).getHost().equals(uri.getHost());
    }

    private void setDevice() {
        Util.deleteListInDataPath();
    }

    /**
     * 선택한 이미지의 회전을 보정해 저장한 뒤 콜백으로 넘긴다.
     *
     * @param uris
     */
    private void parseImageData(Uri[] uris) {
        // Only the first URI is inspected; JPEG or PNG images go through the rotation check, and
        // other types are passed on unchanged.
        Log.i("parseImageData", "ParseImageData 호출");

        String type = Util.getType(uris[0], getApplicationContext());
        if (type != null) {
            if (type.equals("jpg") || type.equals("png") || type.equals("jpeg")) {
                //파일 회전
                Bitmap res = Util.rotateCheck(uris[0], getApplicationContext());
                // When no corrected bitmap comes back, the original URIs are delivered.
                if (res == null) {
                    filePathCallbackLollipop.onReceiveValue(uris);
                    filePathCallbackLollipop = null;
                    Log.i("parseImageData", "res == null 일때");
                    return;
                } else {
                    Log.i("parseImageData", "res == null 아닐때");

                    // The counter gives temp1.jpeg, temp2.jpeg and so on within one activity
                    // instance; it restarts at zero with a new instance, so an existing temp1.jpeg
                    // is overwritten.
                    imageCount++;
                    String fileName = "temp" + imageCount + ".jpeg";

                    File imageStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/IxneRenImages");
                    if (!imageStorageDir.exists()) {
                        imageStorageDir.mkdirs();
                    }
                    File file = new File(imageStorageDir, fileName);

                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        // The corrected image is always saved as JPEG at quality 90, even when the
                        // source was PNG.
                        res.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.flush();
                        out.close();
                        Uri[] results = new Uri[1];
                        Uri fileUri = Uri.fromFile(file);
                        Log.i("parseImageData", "fileUri : " + fileUri);
                        results[0] = fileUri;
                        // The WebView gets the rewritten file, not the one the user picked.
                        filePathCallbackLollipop.onReceiveValue(results);
                        filePathCallbackLollipop = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        filePathCallbackLollipop = null;
                    }
                }
            } else {
                // Non-image types are delivered as picked.
                filePathCallbackLollipop.onReceiveValue(uris);
                filePathCallbackLollipop = null;
            }
        } else {
            // When the type cannot be found, the URIs are still delivered, and the flags are set
            // as if the chooser had just opened.
            filePathCallbackLollipop.onReceiveValue(uris);
            filePathCallbackLollipop = null;
            customChromeClient.fileHandleViewFlag = true;
            customChromeClient.fileHandleCancel = false;
        }
    }

    // 웹뷰 전체를 캡쳐해 저장 후 공유
    public void takeScreenshot() {
        // Measuring with UNSPECIFIED lets the WebView report its full content size, and laying it
        // out at that size lets draw capture the whole page; for content 3000 px tall on an 1800
        // px screen the bitmap becomes 3000 px tall.
        webView.setDrawingCacheEnabled(true);
        webView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());
        webView.buildDrawingCache();
        // The 500 ms delay gives the enlarged layout time to render before drawing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(webView.getMeasuredWidth(), webView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                Paint paint = new Paint();
                int iHeight = bitmap.getHeight();
                c.drawBitmap(bitmap, 0, iHeight, paint);
                webView.draw(c);
                if (bitmap != null) {
                    SaveImage(bitmap);
                }
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                int height = displayMetrics.heightPixels;
                RelativeLayout layout = findViewById(R.id.activity_main);
                int viewheight = layout.getHeight();
                // Restores the height to the root layout's height after capture.
                webView.layout(0, 0, webView.getMeasuredWidth(), viewheight); // set like before
                webView.setDrawingCacheEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The reload after another 500 ms redraws the page at its restored size.
                        webView.reload(); // Refresh the page
                    }
                }, 500);

            }
        }, 500);
    }

    public void SaveImage(Bitmap finalBitmap) {
        File myDir = new File(Environment.getExternalStorageDirectory() + "/IxneRenImages");
        myDir.mkdirs();
        // The same timestamp is passed to shareScreenshot, which rebuilds the identical path
        // "ExamShare-" + time + ".jpg".
        long time = new Date().getTime();
        String fname = "ExamShare" + "-" + time + ".jpg";
        File file = new File(myDir, fname);
        Log.i("SAVE", "FILENAME : " + fname);
        Log.i("SAVE", "FILE : " + file);
        // Any file already at that name is removed before writing.
        if (file.exists())
            file.delete();

        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            Log.i("SAVE", "save!!");
            Log.i("SAVE", "loadUrl!! : " + webView.getUrl());
            // Sharing starts only after the file is fully written; a write failure skips it.
            shareScreenshot(time);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void shareScreenshot(long time) {
        // The authority APPLICATION_ID + ".provider" must match a FileProvider in the manifest
        // whose paths include this folder, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, BuildConfig.APPLICATION_ID + ".provider",
                new File(Environment.getExternalStorageDirectory() + "/IxneRenImages/ExamShare" + "-" + time + ".jpg"));

        Log.i("SAVE", "URI : " + uri);
        // 전송 이미지 및 텍스트 구분
        if (uri.getPath() != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, "스터디짐 시험 결과 공유");
            intent.putExtra(Intent.EXTRA_TEXT, "SNS에 스터디짐 시험 결과 공유해보세요!"); // 공유 댓글
            // A content URI from FileProvider lets the receiving app read the image without access
            // to the folder itself.
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivityForResult(Intent.createChooser(intent, "스터디짐 시험 결과 공유"), 300);
        }
    }
}
