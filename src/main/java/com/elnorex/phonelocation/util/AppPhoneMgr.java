/*
 * Starts phone actions through Intents: dialling, sharing text, sharing an image saved to the
 * gallery, plus a check of the location providers. Every launch goes through start, which adds
 * NEW_TASK for non-Activity contexts and shows a toast via T when no app can handle the intent.
 */
package com.elnorex.phonelocation.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 手机相关操作：拨号、分享、GPS 状态
 */
public class AppPhoneMgr {

    /**
     * 拨打电话（需 CALL_PHONE 权限）
     */
    public static void callPhone(Context context, String phoneNumber) {
        // ACTION_CALL dials at once rather than opening the dialer; the number is appended as
        // given, e.g. "tel:13800138000".
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        start(context, intent, "未找到拨号应用");
    }

    /**
     * GPS 或网络定位任一开启即为 true
     */
    public static boolean isOpenGPS(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        // True if either provider is on, e.g. network on with GPS off still gives true; a missing
        // service gives false.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static void shareText(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, Intent.createChooser(intent, title), "分享失败");
    }

    /**
     * 图片先存入系统相册，再以其 Uri 分享
     */
    public static void shareImg(Context context, String title, Bitmap bitmap) {
        String uri = null;
        try {
            // insertImage returns null on failure, and exceptions are caught too; both end in the
            // same toast below.
            uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri == null) {
            T.showShort(context, "分享失败");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        // Lets the receiving app read the gallery Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, Intent.createChooser(intent, title), "分享失败");
    }

    private static void start(Context context, Intent intent, String failMsg) {
        // Starting an activity from a non-Activity context, such as the application or a service,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            T.showShort(context, failMsg);
        }
    }
}
