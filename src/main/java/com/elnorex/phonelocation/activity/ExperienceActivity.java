/*
 * Shows a simulated track for one of three days on a Baidu map, using the SimulationExperienceInfo
 * passed in through startIntent. Clicking a day tab restyles the tabs through selectView, which
 * also stores the tab's text in mDay. addLineOption then clears the map and draws that day's
 * points. The MapView lifecycle is forwarded from the activity's callbacks.
 */
package com.elnorex.phonelocation.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.bean.SimulationExperienceInfo;
import com.elnorex.phonelocation.util.DensityUtil;
import com.elnorex.phonelocation.util.TimeUtils;

import java.util.List;

/**
 * 体验：按天（今天、昨天、前天）展示一组模拟轨迹，画法同HistoryActivity
 */
public class ExperienceActivity extends BaseActivity {
    private static final String EXTRA_PHONE = "extra_phone";
    private static final String EXTRA_ADDRESS = "extra_address";
    private static final String EXTRA_INFO = "extra_info";

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private TextView tvToday;
    private TextView tvYesterday;
    private TextView tvDate;
    private SimulationExperienceInfo info;
    /**
     * Label used in the empty-track toast. It holds the text of the last selected tab and starts
     * as today's.
     */
    private String mDay = "今天";

    public static void startIntent(Context context, String phone, String address, SimulationExperienceInfo info) {
        Intent intent = new Intent(context, ExperienceActivity.class);
        intent.putExtra(EXTRA_PHONE, phone);
        intent.putExtra(EXTRA_ADDRESS, address);
        intent.putExtra(EXTRA_INFO, info);
        // A context that is not an Activity cannot start an activity without NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_experience;
    }

    @Override
    protected void initView() {
        setTitle("体验");
        showBack();
        info = getIntent().getParcelableExtra(EXTRA_INFO);
        ((TextView) findViewById(R.id.tvPhone)).setText(getIntent().getStringExtra(EXTRA_PHONE));
        ((TextView) findViewById(R.id.tvAddress)).setText(getIntent().getStringExtra(EXTRA_ADDRESS));
        tvToday = findViewById(R.id.tvToday);
        tvYesterday = findViewById(R.id.tvYesterday);
        tvDate = findViewById(R.id.tvDate);
        // The third tab shows the date two days back instead of a fixed word, so mDay becomes that
        // date when the tab is selected.
        tvDate.setText(TimeUtils.getMonthAndDay(-2));
        tvToday.setOnClickListener(this);
        tvYesterday.setOnClickListener(this);
        tvDate.setOnClickListener(this);

        mMapView = findViewById(R.id.bmapView);
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(false);
        mBaiduMap.setIndoorEnable(false);
        // Today's track is drawn on entry. With no info, the null list leads to the empty-record
        // toast.
        addLineOption(info == null ? null : info.getToDayLatLngs());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Without info there are no tracks to switch to, so tab clicks are ignored.
        if (info == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tvToday:
                selectView(tvToday, tvYesterday, tvDate);
                addLineOption(info.getToDayLatLngs());
                break;
            case R.id.tvYesterday:
                selectView(tvYesterday, tvToday, tvDate);
                addLineOption(info.getYesterdayLatLngs());
                break;
            case R.id.tvDate:
                selectView(tvDate, tvToday, tvYesterday);
                addLineOption(info.getDayBeforeYesterdayLatLngs());
                break;
            default:
                break;
        }
    }

    /**
     * The selected tab gets the filled background, white text and weight 2. The others get the
     * outlined style and weight 1, and all tabs are 25dp high.
     */
    private void selectView(TextView selected, TextView... others) {
        mDay = selected.getText().toString();
        selected.setBackgroundResource(R.drawable.oval_blue_click_background);
        selected.setTextColor(getResources().getColor(R.color.ad_prefix_white));
        selected.setLayoutParams(new LinearLayout.LayoutParams(0, DensityUtil.dp2px(25), 2));
        for (TextView textView : others) {
            textView.setBackgroundResource(R.drawable.frame_blue_click_background);
            textView.setTextColor(getResources().getColor(R.color.colorPrimary));
            textView.setLayoutParams(new LinearLayout.LayoutParams(0, DensityUtil.dp2px(25), 1));
        }
    }

    /**
     * 轨迹线加起点、终点标记，地图移到两点中间并按距离缩放
     */
    private void addLineOption(List<LatLng> latLngs) {
        // The map is cleared first so the previous day's line and markers disappear, even when the
        // new day has no points.
        mBaiduMap.clear();
        if (latLngs == null || latLngs.size() == 0) {
            Toast.makeText(context, "无" + mDay + "的记录", Toast.LENGTH_LONG).show();
            return;
        }
        // A polyline needs at least two points. A single point still gets both markers, placed at
        // the same spot.
        if (latLngs.size() > 1) {
            OverlayOptions ooPolyline = new PolylineOptions().width(13)
                    .color(getResources().getColor(R.color.colorPrimaryDark)).points(latLngs);
            Polyline mPolyline = (Polyline) mBaiduMap.addOverlay(ooPolyline);
            mPolyline.setZIndex(3);
        }
        LatLng startLatLng = latLngs.get(0);
        LatLng endLng = latLngs.get(latLngs.size() - 1);
        mBaiduMap.addOverlay(new MarkerOptions().position(startLatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_start)).zIndex(8));
        mBaiduMap.addOverlay(new MarkerOptions().position(endLng)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_end)).zIndex(8));

        // The camera centres on the midpoint of the first and last points, not on the middle of
        // the whole track.
        LatLng point = new LatLng((startLatLng.latitude + endLng.latitude) / 2,
                (startLatLng.longitude + endLng.longitude) / 2);
        // Thresholds in metres, in descending order. Each index maps to a zoom level of index plus
        // 3.
        int zoomLevel[] = new int[]{2000000, 1000000, 500000, 200000, 100000,
                50000, 25000, 20000, 10000, 5000, 2000, 1000, 500, 100, 50, 20, 0};
        int startEndDistance = (int) DistanceUtil.getDistance(startLatLng, endLng);
        // The first threshold smaller than the distance wins: 3000 m stops at 2000, index 10,
        // giving level 13, and 10 m stops at 0, giving 19. When start and end coincide (0 m), no
        // threshold is smaller, so this default of 20 is kept.
        int level = zoomLevel.length + 3;
        for (int i = 0; i < zoomLevel.length; i++) {
            if (zoomLevel[i] < startEndDistance) {
                level = i + 3;
                break;
            }
        }
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, level));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        // The map view is resumed and paused before the activity's own callbacks run, and it is
        // destroyed before the activity.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }
}
