/*
 * Gives screen width and dp-to-px from the given context's display metrics, unlike DensityUtil,
 * which reads the system metrics.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;

/**
 * 屏幕相关
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to nearest, e.g. 3 dp at density 1.5 is 4.5 + 0.5, giving 5.
        return (int) (dp * density + 0.5f);
    }
}
