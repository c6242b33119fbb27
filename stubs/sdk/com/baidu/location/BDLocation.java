// Stand-in for the Baidu location SDK's location fix, built from an Android Location (address parts from its extras).
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String time;
    private final int locType;
    private String addrStr;
    private String province;
    private String city;
    private String district;
    private String street;

    /** A null fix gives a failed location: both coordinates Double.MIN_VALUE. */
    BDLocation(Location fix, boolean withAddress) {
        if (fix == null) {
            latitude = Double.MIN_VALUE;
            longitude = Double.MIN_VALUE;
            radius = 0;
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            locType = TypeCriteriaException;
            return;
        }
        latitude = fix.getLatitude();
        longitude = fix.getLongitude();
        radius = fix.getAccuracy();
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(fix.getTime()));
        // Only GPS and network types come out here: any provider other than GPS counts as network,
        // where the library reports further types.
        locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
        Bundle extras = fix.getExtras();
        // The address parts come from the fix's extras under these keys, where the library
        // resolves them itself. Without extras they stay null even when an address was asked for.
        if (withAddress && extras != null) {
            addrStr = extras.getString("address");
            province = extras.getString("province");
            city = extras.getString("city");
            district = extras.getString("district");
            street = extras.getString("street");
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getTime() {
        return time;
    }

    public int getLocType() {
        return locType;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }
}
