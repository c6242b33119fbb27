/*
 * Persists the device's last known latitude, longitude and address in a private preferences file
 * so they survive restarts. Each getter reads straight from preferences and each setter writes
 * with apply(), so every instance sees the same values.
 */
package com.elnorex.phonelocation.interacter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本机最近一次定位（经纬度、地址）的缓存
 */
public class CacheInteracter {
    private static final String PREFS_NAME = "cache_interacter";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_ADDRESS = "address";

    private final SharedPreferences preferences;

    public CacheInteracter(Context context) {
        // Application context, so an instance kept past an activity does not hold on to that
        // activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public double getLatitude() {
        // Doubles are stored as their long bit pattern because preferences have no double type;
        // this keeps full precision, and the default bits read back as 0.0 when nothing was saved.
        return Double.longBitsToDouble(preferences.getLong(KEY_LATITUDE, Double.doubleToLongBits(0)));
    }

    public void setLatitude(double latitude) {
        preferences.edit().putLong(KEY_LATITUDE, Double.doubleToLongBits(latitude)).apply();
    }

    public double getLongitude() {
        return Double.longBitsToDouble(preferences.getLong(KEY_LONGITUDE, Double.doubleToLongBits(0)));
    }

    public void setLongitude(double longitude) {
        preferences.edit().putLong(KEY_LONGITUDE, Double.doubleToLongBits(longitude)).apply();
    }

    public String getAddress() {
        return preferences.getString(KEY_ADDRESS, "");
    }

    public void setAddress(String address) {
        preferences.edit().putString(KEY_ADDRESS, address).apply();
    }
}
