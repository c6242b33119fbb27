/*
 * Reads the last cached address and coordinates through CacheInteracter, shows them, and shares
 * them as plain text when a location is known.
 */
package com.elnorex.phonelocation.activity;

import android.view.View;
import android.widget.TextView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.interacter.CacheInteracter;
import com.elnorex.phonelocation.util.AppPhoneMgr;
import com.elnorex.phonelocation.util.T;

/**
 * 分享我的位置：取首页缓存的地址和经纬度，以文字分享
 */
public class LocationShareActivity extends BaseActivity {
    /**
     * Coordinates are read once in initView, so the shown and shared values do not change while
     * the screen is open.
     */
    private double latitude;
    private double longitude;
    private String address;

    @Override
    protected int layoutId() {
        return R.layout.activity_location_share;
    }

    @Override
    protected void initView() {
        setTitle("分享位置");
        showBack();
        CacheInteracter interacter = new CacheInteracter(this);
        latitude = interacter.getLatitude();
        longitude = interacter.getLongitude();
        address = interacter.getAddress();
        TextView tvAddress = findViewById(R.id.tvAddress);
        TextView tvLatLng = findViewById(R.id.tvLatLng);
        if (hasLocation()) {
            tvAddress.setText("我的位置：" + address);
            tvLatLng.setText("经纬度：" + latitude + "," + longitude);
        } else {
            tvAddress.setText("暂未获取到您的位置");
        }
        findViewById(R.id.btShare).setOnClickListener(this);
    }

    /**
     * 经纬度为0表示还没有定位过
     */
    private boolean hasLocation() {
        // Either coordinate being exactly 0 counts as no location, so a cached 30.5, 0 is treated
        // the same as 0, 0.
        return latitude != 0 && longitude != 0;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btShare) {
            // The share button stays clickable without a location, so the check is repeated here
            // and a toast is shown instead of sharing.
            if (!hasLocation()) {
                T.showShort(context, "暂未获取到您的位置，请稍后再试");
                return;
            }
            // The shared text matches the screen: the address line, a newline, then
            // latitude,longitude.
            AppPhoneMgr.shareText(context, "分享位置",
                    "我的位置：" + address + "\n经纬度：" + latitude + "," + longitude);
        }
    }
}
