/*
 * Shows one friend's location track for a single day on a Baidu map: today, yesterday or two days
 * ago. initView reads the phone number, user name and start point from the intent, centres the map
 * and asks HistoryInterface for today's records. The reply arrives in historyEvent, a main-thread
 * EventBus subscriber, which fills the date label and calls addLineOption to draw the path with
 * start and end markers. The day buttons swap their highlight and fetch again. The lifecycle
 * methods forward to the MapView, and a sharing-off event closes the screen with RESULT_OK.
 */
package com.elnorex.phonelocation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.InterfaceManager.HistoryInterface;
import com.elnorex.phonelocation.bean.SetSharingLocationMsg;
import com.elnorex.phonelocation.dialog.DialogTextViewBuilder;
import com.elnorex.phonelocation.interacter.CacheInteracter;
import com.elnorex.phonelocation.net.net.common.dto.QueryLocationHistoryDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;
import com.elnorex.phonelocation.util.DensityUtil;
import com.elnorex.phonelocation.util.NetUtil;
import com.elnorex.phonelocation.util.TimeUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BaseActivity implements BaiduMap.OnMapLoadedCallback,BaiduMap.OnMapStatusChangeListener,View.OnClickListener {

    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private TextView tvPhone;
    private TextView tvTime;
    private TextView tvToday;
    private TextView tvYesterday;
    private TextView tvDate;
    private String phoneNumber;
    private String friendUserName;
    private LatLng latLng;
    /**
     * Holds the label of the selected day button; selectView overwrites it with the button text,
     * and addLineOption puts it in the no-record toast.
     */
    private String mDay="今天";
    private DialogTextViewBuilder dialogTextViewBuilder;

    /**
     * Starts the screen for a result under LocationActivity.JUMPCODE, so
     * LocationActivity.onActivityResult can react when this screen finishes with RESULT_OK.
     */
    public static void startIntent(Activity mActivity, String phoneNumber,
                                   String friendUserName,LatLng latLng) {
        Intent intent=new Intent(mActivity, HistoryActivity.class);
        intent.putExtra("phoneNumber",phoneNumber);
        intent.putExtra("friendUserName",friendUserName);
        intent.putExtra("latLng",latLng);
        mActivity.startActivityForResult(intent, LocationActivity.JUMPCODE);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_history;
    }

    @Override
    public void initView() {
        // Registers before the first request is sent, so historyEvent and requestListEvent are in
        // place when replies arrive; onDestroy unregisters.
        EventBus.getDefault().register(this);
        setTitle("");
        if (getIntent()!=null){
            phoneNumber=getIntent().getStringExtra("phoneNumber");
            friendUserName=getIntent().getStringExtra("friendUserName");
            latLng= getIntent().getParcelableExtra("latLng");
        }

        tvPhone=findViewById(R.id.tvPhone);
        tvTime=findViewById(R.id.tvTime);
        tvToday=findViewById(R.id.tvToday);
        tvYesterday=findViewById(R.id.tvYesterday);
        tvDate=findViewById(R.id.tvDate);

        mMapView = findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(false);
        mBaiduMap.setIndoorEnable(false);
        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.setOnMapStatusChangeListener(this);

        tvToday.setOnClickListener(this);
        tvYesterday.setOnClickListener(this);
        tvDate.setOnClickListener(this);

        tvPhone.setText(phoneNumber+" ("+friendUserName+")");
        // The third button is labelled with the date two days back, matching the offset of -2 that
        // its click handler fetches.
        tvDate.setText(TimeUtils.getMonthAndDay(-2));

        // Centres the map before any history arrives, so the view is not left blank while the
        // request is pending.
        showLocation();
        getLocationData(TimeUtils.getMonthAndDayTimeFormat(0));
    }

    /**
     * Marks a day button as chosen: the filled background and weight 2 make it twice as wide as
     * each plain button at weight 1, all 25dp high.
     */
    private void selectView(TextView textView){
        mDay=textView.getText().toString();
        textView.setBackgroundResource(R.drawable.oval_blue_click_background);
        textView.setTextColor(getResources().getColor(R.color.ad_prefix_white));
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(0, DensityUtil.dp2px(25),2);

        textView.setLayoutParams(layoutParams);
    }

    private void defaultView(TextView textView){
        textView.setBackgroundResource(R.drawable.frame_blue_click_background);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(0, DensityUtil.dp2px(25),1);

        textView.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each case highlights the clicked button, resets the other two and loads the records for
        // its day offset: 0, -1 or -2.
        switch (v.getId()){
            case R.id.tvToday:
                selectView((TextView)v);
                defaultView(tvYesterday);
                defaultView(tvDate);
                getLocationData(TimeUtils.getMonthAndDayTimeFormat(0));
                break;
            case R.id.tvYesterday:
                selectView((TextView)v);
                defaultView(tvToday);
                defaultView(tvDate);
                getLocationData(TimeUtils.getMonthAndDayTimeFormat(-1));
                break;
            case R.id.tvDate:
                selectView((TextView)v);
                defaultView(tvToday);
                defaultView(tvYesterday);
                getLocationData(TimeUtils.getMonthAndDayTimeFormat(-2));
                break;
            default:break;
        }
    }

    /**
     * Without a network the screen shows a toast and closes instead of waiting. Otherwise it shows
     * progress, which historyEvent hides, and clears the date label until a reply fills it.
     */
    private void getLocationData(String day){
        if (! NetUtil.isNetWorkAvailable(HistoryActivity.this)) {
            Toast.makeText(context,"请连接网络",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        showProgress();
        HistoryInterface.history(new QueryLocationHistoryDto().setDay(day).setOtherUserName(phoneNumber));
        tvTime.setText("");
    }

    private void showLocation() {
        CacheInteracter interacter =new CacheInteracter(this);
        // A missing start point, or one with either coordinate at zero, falls back to the
        // coordinates stored by CacheInteracter.
        if (latLng==null||latLng.latitude==0||latLng.longitude==0){
            latLng = new LatLng(interacter.getLatitude(), interacter.getLongitude());
        }
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(latLng).zoom(18.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void historyEvent(List<LocationHistory> pagedList) {
        hideProgress();
        // A null list leaves the progress hidden and the map as it was. An empty list still
        // reaches addLineOption, which clears the map and shows the no-record toast.
        if (pagedList!=null){
            showHistoryLocationTime(pagedList);
            showHistory(pagedList);
        }
    }

    private void showHistoryLocationTime(List<LocationHistory> pagedList){
        LocationHistory locationHistory;
        if (pagedList.size()!=0){
            locationHistory=pagedList.get(0);
            if (locationHistory!=null){
                // The label shows the date of the first record only, formatted as year, month and
                // day.
                tvTime.setText(TimeUtils.convertTime(locationHistory.getLocationTime().getTime(),"yyyy年MM月dd日"));
            }
        }
    }

    private void showHistory(List<LocationHistory> locationHistories){
        if (locationHistories!=null){
            List<LatLng> latLngs=new ArrayList<>();
            for (LocationHistory history:locationHistories){
                latLngs.add(new LatLng(history.getLatituide(),history.getLogituide()));
            }
            addLineOption(latLngs);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    //地图加载后的设置
    private void mapConfig(){
        //隐藏地图上的图标或缩放控件
        View child = mMapView.getChildAt(1);
        // Hides the map's second child view only when it is an image or a zoom control, so other
        // layouts are left alone.
        if(child!=null&&(child instanceof ImageView || child instanceof ZoomControls)){
            child.setVisibility(View.INVISIBLE);
        }
        mMapView.showZoomControls(false);
    }


    @Override
    public void onMapLoaded() {
        mapConfig();
    }

    //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }
    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    private void addLineOption(List<LatLng> latLngs) {
        // Removes the previous day's line and markers first, so the earlier overlays also go when
        // the new day has no records.
        mBaiduMap.clear();
        if (latLngs==null||latLngs.size()==0){
            Toast.makeText(context,"无"+mDay+"的记录",Toast.LENGTH_LONG).show();
            return;
        }

        // A failure while adding the line is printed and skipped; the start and end markers below
        // are still drawn.
        try {
            OverlayOptions ooPolyline = new PolylineOptions().width(13).color(getResources().getColor(R.color.colorPrimaryDark)).points(latLngs);
            Polyline mPolyline = (Polyline) mBaiduMap.addOverlay(ooPolyline);
            mPolyline.setZIndex(3);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LatLng startLatLng = latLngs.get(0);
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.mipmap.ic_start);
        OverlayOptions option = new MarkerOptions()
                .position(startLatLng)
                .icon(bitmap).zIndex(8).draggable(true);

        LatLng endLng = latLngs.get(latLngs.size() - 1);
        BitmapDescriptor bitmap1 = BitmapDescriptorFactory
                .fromResource(R.mipmap.ic_end);
        OverlayOptions option1 = new MarkerOptions()
                .position(endLng)
                .icon(bitmap1).zIndex(8).draggable(true);
         //在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);
        mBaiduMap.addOverlay(option1);

        //中间经纬度是开始和结束点坐标的平均值
        double midlat = (startLatLng.latitude + endLng.latitude) / 2;
        double midlon = (startLatLng.longitude + endLng.longitude) / 2;
        LatLng point =new LatLng(midlat, midlon);
        //设置地图缩放等级
        int zoomLevel[] = new int[]{2000000, 1000000, 500000, 200000, 100000,
                50000, 25000, 20000, 10000, 5000, 2000, 1000, 500, 100, 50, 20, 0 };
        // Example: a start-to-end distance of 3000 m first passes the threshold 2000 at index 10,
        // giving zoom 13. Any positive distance under 20 m falls through to the threshold 0 and
        // gets zoom 19.
        int startEndDistance = (int) DistanceUtil.getDistance(startLatLng, endLng);
        // Used only when no threshold is below startEndDistance, i.e. a distance of 0. That gives
        // 17 + 3 = 20.
        int level = zoomLevel.length + 3;
        for (int i = 0; i < zoomLevel.length; i++) {
            int distance = zoomLevel[i];
            if (distance < startEndDistance) {
                level = i + 3;
                break;
            }
        }

        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(point, level);
        mBaiduMap.animateMapStatus(u);
    }

    @Override
    protected void onDestroy() {

        // Unregisters before the map is destroyed, so no event handler can touch a destroyed
        // MapView.
        EventBus.getDefault().unregister(this);
        mMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * The status-change callbacks are registered in initView but take no action.
     */
    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {

    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestListEvent(SetSharingLocationMsg setSharingLocationMsg){
        // Acts only when the event is about the friend shown here, and builds a new dialog only if
        // none is showing, so repeated events don't stack dialogs.
        if (setSharingLocationMsg.getUserName().equals(phoneNumber)){
            if (dialogTextViewBuilder==null||!dialogTextViewBuilder.getAlertDialog().isShowing()) {
                dialogTextViewBuilder = new DialogTextViewBuilder.Builder(context, "开放位置提示", setSharingLocationMsg.getUserName() + "关闭了开放位置，您不能再查看该好友的位置信息。", "我知道了").
                        isCancelable().listener(new DialogTextViewBuilder.ListenerRealize() {
                    @Override
                    public void oneClick() {
                        // RESULT_OK under JUMPCODE makes LocationActivity finish as well, so both
                        // screens close.
                        HistoryActivity.this.setResult(RESULT_OK,new Intent());
                        finish();
                    }
                }).build(false);
            }
        }
    }
}
