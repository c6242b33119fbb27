/*
 * Shows toasts; every call funnels into the three-argument show, which does nothing for a null
 * context.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具
 */
public class T {

    public static void showShort(Context context, String msg) {
        // Behaves the same as show(context, msg).
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String msg, int duration) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg, duration).show();
    }
}
