/*
 * Base for request bodies: the constructor fills a public device-fingerprint field, and Gson sends
 * it along with each subclass's own fields.
 */
package com.elnorex.phonelocation.net.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.elnorex.phonelocation.MyApplication;

import java.util.UUID;

/**
 * Every request body carries the device fingerprint: ANDROID_ID, or a UUID kept in preferences
 * when the system gives none.
 */
public class BaseDto {
    public String deviceFingerPrint;

    /**
     * Computed on every construction; when there is no application context the field stays null.
     */
    public BaseDto() {
        Context context = MyApplication.getContext();
        if (context != null) {
            deviceFingerPrint = fingerPrint(context);
        }
    }

    private static String fingerPrint(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        // The fallback UUID is stored under device_finger_print in the shared net_cache
        // preferences, so later requests reuse it; with hyphens removed it is 32 hex characters.
        SharedPreferences sp = context.getSharedPreferences(CacheUtils.SP_NAME, Context.MODE_PRIVATE);
        id = sp.getString("device_finger_print", null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_finger_print", id).apply();
        }
        return id;
    }
}
