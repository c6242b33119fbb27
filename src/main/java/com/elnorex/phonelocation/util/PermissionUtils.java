/*
 * Checks a permission result array as passed to onRequestPermissionsResult.
 */
package com.elnorex.phonelocation.util;

import android.content.pm.PackageManager;

/**
 * 权限工具
 */
public class PermissionUtils {

    /**
     * 所有权限都已授予才返回 true
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // An empty array, as when the request is cancelled, counts as not granted.
        if (grantResults == null || grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
