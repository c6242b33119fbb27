/*
 * Reads the app's label, version name and manifest meta-data through PackageManager, using
 * MyApplication's context unless one is passed, and offers a fake-bold helper for TextViews.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.elnorex.phonelocation.MyApplication;

/**
 * 应用信息：名称、版本、manifest 中的 meta-data
 */
public class PublicUtil {

    public static String getAppName() {
        Context context = MyApplication.getContext();
        // getApplicationLabel gives a CharSequence, turned into a String here.
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static String getVersionName() {
        Context context = MyApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String metadata(String key) {
        // Same as the two-argument form, using the application context.
        return metadata(MyApplication.getContext(), key);
    }

    /**
     * 读取 manifest 中 application 下的 meta-data，没有时返回 null
     */
    public static String metadata(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            // A missing bundle and a missing key both give null.
            if (bundle == null || !bundle.containsKey(key)) {
                return null;
            }
            Object value = bundle.get(key);
            // Non-string values come back through toString, e.g. an integer meta-data of 100 gives
            // "100".
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setTextViewBold(TextView textView) {
        // Thickens the glyphs through the Paint rather than switching the typeface.
        textView.getPaint().setFakeBoldText(true);
    }
}
