/*
 * Computes great-circle distance in metres on a sphere of the equatorial radius.
 */
package com.elnorex.phonelocation.util;

/**
 * 经纬度工具
 */
public class LatngUtil {
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * 两点间的距离（米），参数顺序：经度1，纬度1，经度2，纬度2
     */
    public static double getDistance(double longitude1, double latitude1, double longitude2, double latitude2) {
        double lat1 = Math.toRadians(latitude1);
        double lat2 = Math.toRadians(latitude2);
        double a = lat1 - lat2;
        double b = Math.toRadians(longitude1) - Math.toRadians(longitude2);
        // Haversine central angle in radians; e.g. two points one degree of latitude apart on one
        // meridian give s ≈ 0.017453, about 111,319 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * EARTH_RADIUS;
    }
}
