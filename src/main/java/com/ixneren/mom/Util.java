/*
 * Static helpers the app calls with a Context; they keep no state between calls. The device id is
 * a UUID hashed from ANDROID_ID, so it is stable per device without storing anything. getType and
 * rotateCheck both take a content or file URI. rotateCheck opens that URI twice, once for the EXIF
 * orientation and once for the pixels, so the URI must be readable more than once.
 */
package com.ixneren.mom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Util {

    /**
     * 기기 고유 UUID (ANDROID_ID 기준, 같은 기기에서는 항상 같은 값)
     */
    public static String GetDevicesUUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // nameUUIDFromBytes hashes the bytes into a name-based UUID, so the same ANDROID_ID gives
        // the same string on every call; String.valueOf turns a null id into the text "null"
        // instead of throwing.
        return UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * 기기 전화번호, 없으면 ""
     */
    public static String getPhoneNum(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String num = tm.getLine1Number();
        // getLine1Number can return null when the SIM holds no number; mapping it to "" lets
        // callers build strings without a null check.
        return num == null ? "" : num;
    }

    /**
     * 앱 이미지 저장 폴더(IxneRenImages)의 파일 삭제
     */
    public static void deleteListInDataPath() {
        File[] files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/IxneRenImages").listFiles();
        // listFiles returns null when the folder does not exist or is not a directory, so a
        // missing folder is simply skipped.
        if (files != null) {
            for (File file : files) {
                // The result of delete is ignored; entries that cannot be removed, such as
                // non-empty subfolders, stay behind silently.
                file.delete();
            }
        }
    }

    /**
     * 파일 확장자(소문자), MIME 타입 또는 경로로 판단, 모르면 null
     */
    public static String getType(Uri uri, Context context) {
        String mime = context.getContentResolver().getType(uri);
        // The resolver's MIME type wins when MimeTypeMap knows it, e.g. "image/jpeg" gives "jpg".
        String type = mime == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        if (type == null) {
            String path = uri.getPath();
            int dot = path == null ? -1 : path.lastIndexOf('.');
            // Fallback on the path's last dot, e.g. "/photos/Shot.PNG" gives "PNG", which the
            // return lowercases to "png"; a path with no dot gives null.
            type = dot < 0 ? null : path.substring(dot + 1);
        }
        return type == null ? null : type.toLowerCase();
    }

    /**
     * EXIF 상 회전된 이미지면 바로 세운 비트맵, 아니면 null
     */
    public static Bitmap rotateCheck(Uri uri, Context context) {
        try {
            int degrees;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                // ExifInterface(InputStream)는 API 24부터: 그 전에는 파일 경로로만 읽는다
                ExifInterface exif = "file".equals(uri.getScheme()) ? new ExifInterface(uri.getPath())
                        : Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? new ExifInterface(in) : null;
                // On a content URI below API 24 no ExifInterface can be built, so no rotation is
                // attempted.
                if (exif == null) return null;
                switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
                    case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
                    case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
                    // Orientations other than the three pure rotations, including normal and the
                    // mirrored ones, return null, so callers keep the original image.
                    default: return null;
                }
            }
            Bitmap src;
            // A second stream is opened because the first one was consumed by the EXIF reader and
            // closed by its try block.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                src = BitmapFactory.decodeStream(in);
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // Filtering is on for smoother pixels; a 4x2 image rotated 90 degrees comes back 2x4.
            return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        } catch (Exception e) {
            // Any failure lands here, including an undecodable image, where decodeStream gives
            // null and getWidth throws; the caller then gets null.
            Log.e("rotateCheck", "error : " + e.getMessage());
            return null;
        }
    }
}
