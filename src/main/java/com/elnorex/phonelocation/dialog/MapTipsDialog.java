/*
 * Bottom sheet that lets the user navigate to a point in Baidu coordinates with a chosen map app.
 * setLatLng must be called first. Each option builds a view URI and hands it to open, which starts
 * the app and closes the sheet, or shows a toast and keeps it open if nothing handles the URI.
 * Baidu Map gets the point unchanged, while the Gaode and generic geo: options first convert it
 * with bd09ToGcj02.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.mapapi.model.LatLng;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.util.T;

/**
 * 选择地图应用导航到指定点（百度坐标）：百度地图、高德地图或其他支持 geo: 的地图。未安装时提示。
 */
public class MapTipsDialog extends Dialog implements View.OnClickListener {

    /**
     * π scaled by 3000/180, the angle factor in the correction terms of bd09ToGcj02.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    private Context context;
    private LatLng latLng;

    public MapTipsDialog(@NonNull Context context) {
        super(context, R.style.BottomDialog);
        this.context = context;
        setContentView(R.layout.dialog_map_tips);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        findViewById(R.id.tvBaiduMap).setOnClickListener(this);
        findViewById(R.id.tvGaodeMap).setOnClickListener(this);
        findViewById(R.id.tvOtherMap).setOnClickListener(this);
        findViewById(R.id.tvMapCancel).setOnClickListener(this);
    }

    public MapTipsDialog setLatLng(LatLng latLng) {
        this.latLng = latLng;
        return this;
    }

    @Override
    public void onClick(View v) {
        // With no point there is nothing to navigate to, so every button just closes the sheet.
        if (v.getId() == R.id.tvMapCancel || latLng == null) {
            dismiss();
            return;
        }
        switch (v.getId()) {
            case R.id.tvBaiduMap:
                // Baidu's app takes the BD-09 point directly, declared with coord_type=bd09ll,
                // latitude first.
                open("baidumap://map/direction?destination=latlng:" + latLng.latitude + "," + latLng.longitude
                        + "|name:目的地&coord_type=bd09ll&mode=driving&src=" + context.getPackageName(),
                        "com.baidu.BaiduMap", "未安装百度地图");
                break;
            case R.id.tvGaodeMap: {
                // Gaode takes GCJ-02, so the point is converted first; index 0 is latitude, 1
                // longitude.
                double[] gcj = bd09ToGcj02(latLng.latitude, latLng.longitude);
                open("amapuri://route/plan/?sourceApplication=" + context.getPackageName() + "&dlat=" + gcj[0]
                        + "&dlon=" + gcj[1] + "&dname=目的地&dev=0&t=0", "com.autonavi.minimap", "未安装高德地图");
                break;
            }
            case R.id.tvOtherMap: {
                double[] gcj = bd09ToGcj02(latLng.latitude, latLng.longitude);
                // No package is set, so any installed app that handles geo: may take it.
                open("geo:" + gcj[0] + "," + gcj[1] + "?q=" + gcj[0] + "," + gcj[1], null, "未找到可导航的地图应用");
                break;
            }
        }
    }

    private void open(String uri, String packageName, String failMsg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Pinning the package makes startActivity throw ActivityNotFoundException when that app is
        // missing, which becomes the not-installed toast.
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            // Closed only after a successful start, so after a failure the user can pick another
            // app.
            dismiss();
        } catch (ActivityNotFoundException e) {
            T.showShort(context, failMsg);
        }
    }

    /**
     * 百度坐标(BD-09)转国测局坐标(GCJ-02)，返回 {纬度, 经度}
     */
    private static double[] bd09ToGcj02(double lat, double lng) {
        // Removes the fixed offsets, then corrects the polar radius z and angle theta and converts
        // back; for lat 39.915, lng 116.404 this gives x = 116.3975 and y = 39.909 before the
        // correction.
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }
}
