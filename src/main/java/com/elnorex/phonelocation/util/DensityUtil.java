/*
 * Converts dp to px with the system display density, so no Context is needed.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp / px 换算
 */
public class DensityUtil {

    public static int dp2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest, e.g. 10 dp at density 2.75 is 27.5 +
        // 0.5, giving 28.
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
