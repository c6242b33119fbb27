/*
 * Looks up the region a phone number belongs to and shows that place on a Baidu map. A number from
 * the EXTRA_BEAN extra or the query field goes to NumberAddressDao for province, city, area and
 * type. The city name is then geocoded over HTTP on a worker thread, and results are posted to
 * UIHandler, which moves the map, adds a marker and fills the text fields on the main thread.
 * numberAddressBean, locationBean and textOverlayLatLng are shared by the worker and UI steps. The
 * MapView is driven through the activity's resume, pause, save and destroy callbacks.
 */
package com.elnorex.phonelocation.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.elnorex.ad.utils.HttpUtil;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.bean.NumberAddressBean;
import com.elnorex.phonelocation.bean.PhoneAddressBean;
import com.elnorex.phonelocation.help.NumberAddressDao;
import com.elnorex.phonelocation.interacter.CacheInteracter;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;
import com.elnorex.phonelocation.util.AppValidationMgr;
import com.elnorex.phonelocation.util.NetUtil;
import com.elnorex.phonelocation.util.PublicUtil;
import com.elnorex.phonelocation.util.T;
import com.elnorex.phonelocation.util.TimeUtils;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;

public class AddressActivity extends BaseActivity implements
        BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener
        , PanoramaViewListener, View.OnClickListener {
    /**
     * EXTRA_BEAN carries the phone number as a String.
     */
    public static final String EXTRA_BEAN="extra_bean";
    public static final String EXTRA_NAME="extra_name";
    /**
     * Boolean extra: when true the query bar is visible and a title is set; otherwise the bar is
     * gone and the title is blank.
     */
    public static final String SHOW_DETAILS="show_details";

    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    // 地图上标注的位置
    private LatLng textOverlayLatLng;
    /**
     * Built by the geocoding thread; showLocation draws a marker and fills the detail fields only
     * when this is non-null.
     */
    private LocationHistory locationBean;
    /**
     * Set to null in onDestroy; the worker thread and showLocation check for null so they stop
     * posting or drawing once the activity is torn down.
     */
    private UIHandler uiHandler;
    private boolean isShowDetails;
    private View relativeLayout;
    private TextView tvPhone;
    private TextView tvAddressText;
    private TextView tvAreaText;
    private TextView tvSIMTypeText;
    private EditText etPhone;
    private TextView tvQuery;
    private View notDataHint;
    private View addressData;
    private String phoneNumber;
    /**
     * Region lookup result for phoneNumber, kept so showLocation can print province, city, area
     * and type after geocoding.
     */
    private NumberAddressBean numberAddressBean;

    /**
     * Values for Message.what, dispatched by UIHandler.handleMessage; a value with no case there
     * is ignored.
     */
    public static final int SHOW_PROGRESS = 3;
    public static final int HIDE_PROGRESS = 4;
    public static final int SHOW_LOCATION = 5;
    public static final int SHOW_CACHE_LOCATION = 6;
    public static final int SHOW_UNFIND_DIALOG = 7;
    public static final int UNFIND_ADDRESS = 8;

    /**
     * Created in initView on the main thread, so its messages run on that thread's Looper. It
     * holds the activity only weakly, so a queued message does not keep a finished activity alive,
     * and messages arriving after the activity is collected do nothing.
     */
    private static class UIHandler extends Handler {
        WeakReference<AddressActivity> weakReference;

        private UIHandler(AddressActivity activity) {
            super();
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AddressActivity addressActivity = weakReference.get();
            if (addressActivity != null) {
                switch (msg.what) {
                    case SHOW_PROGRESS:
                        addressActivity.showProgress();
                        break;
                    case HIDE_PROGRESS:
                        addressActivity.hideProgress();
                        break;
                    // The geocoding thread posts this with the address as obj, which is not read
                    // here; the coordinates come from the activity's fields instead.
                    case SHOW_CACHE_LOCATION:
                        addressActivity.showCacheLocation();
                        break;
                    case SHOW_UNFIND_DIALOG:
                        addressActivity.unfindLocationDialog();
                        break;
                    case UNFIND_ADDRESS:
                        T.showShort(addressActivity,"无法找到该号码归属地！");
                        break;
                }
            }
        }
    }

    /**
     * Pass false to open a map-only view with no title. A non-empty number starts a lookup
     * straight away in initView.
     */
    public static void startIntent(Context context,boolean isShowDetails,String phoneNumber) {
        Intent intent = new Intent(context, AddressActivity.class);
        intent.putExtra(SHOW_DETAILS,isShowDetails);
        intent.putExtra(EXTRA_BEAN,phoneNumber);
        context.startActivity(intent);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_address;
    }

    @Override
    public void initView() {
        uiHandler = new UIHandler(this);
        showBack();
        relativeLayout=findViewById(R.id.relativeLayout);
        tvPhone=findViewById(R.id.tvPhone);
        tvAddressText=findViewById(R.id.tvAddressText);
        tvAreaText=findViewById(R.id.tvAreaText);
        tvSIMTypeText=findViewById(R.id.tvSIMTypeText);
        etPhone=findViewById(R.id.etPhone);
        tvQuery=findViewById(R.id.tvQuery);
        addressData=findViewById(R.id.addressData);
        notDataHint=findViewById(R.id.notDataHint);
        tvQuery.setOnClickListener(this);
        if (getIntent()!=null){
            isShowDetails=getIntent().getBooleanExtra(SHOW_DETAILS,false);
            phoneNumber=getIntent().getStringExtra(EXTRA_BEAN);
        }
        relativeLayout.setVisibility(isShowDetails?View.VISIBLE:View.GONE);
        setTitle(isShowDetails?"手机号码归属地查询":"");

        mMapView = findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // 关闭室内图
        mBaiduMap.setIndoorEnable(false);
        // On load, the map's zoom controls are hidden by mapConfig; the status-change callbacks
        // are left empty.
        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.setOnMapStatusChangeListener(this);
        // Without a number the screen waits for the user to type one and press tvQuery.
        if (!TextUtils.isEmpty(phoneNumber)) {
            getLocationData();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvQuery:
                String inputPhone=etPhone.getText().toString();
                // Only input that isInputPhoneSucceed accepts replaces phoneNumber and starts a
                // new lookup.
                if (AppValidationMgr.isInputPhoneSucceed(context,inputPhone)) {
                    phoneNumber=inputPhone;
                    showBack();
                    getLocationData();
                }
                break;
        }
    }

    /**
     * Offline, it shows a toast and closes the screen. Online, it reads the number's region from
     * NumberAddressDao and hands its city to the geocoder. The progress shown here is hidden only
     * when the worker thread posts HIDE_PROGRESS.
     */
    private void getLocationData(){
        if (!NetUtil.isNetWorkAvailable(this)) {
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            uiHandler.sendEmptyMessage(SHOW_PROGRESS);
            numberAddressBean= NumberAddressDao.getLocation(phoneNumber,context.getPackageName()  );
            findLatLngFromPhoneAddress(numberAddressBean.getCity(),phoneNumber);
        }
    }

    /**
     * Shown on SHOW_UNFIND_DIALOG. The positive button repeats the region lookup and geocodes the
     * city, and the negative button closes the activity. setCancelable(false) stops back or
     * outside touches from dismissing it without a choice.
     */
    private void unfindLocationDialog(){
        AlertDialog dialog=new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("该号码未使用过本软件，无法精确定位，是否定位到该号码归属地？")
                .setPositiveButton("定位归属地", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NumberAddressBean location = NumberAddressDao.getLocation(phoneNumber, context.getPackageName());
                        findLatLngFromPhoneAddress(location.getCity(),phoneNumber);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).setCancelable(false)
                .create();
        dialog.show();
    }
    /**
     * Geocodes a place name to coordinates. The blocking HTTP call runs on a new Thread, and
     * results reach the UI only through uiHandler messages.
     */
    private void findLatLngFromPhoneAddress(final String phoneAddress, final String phoneNumber) {
        if (!NetUtil.isNetWorkAvailable(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            finish();
        }else if (uiHandler != null) {
            uiHandler.sendEmptyMessage(SHOW_PROGRESS);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (uiHandler != null) {
                            // The key comes from the BAIDUKEY metadata. The uiHandler check skips
                            // the request if the activity was destroyed before the thread started.
                            String url = "http://api.map.baidu.com/geocoder?address=" + phoneAddress
                                    + "&output=json&key=" + PublicUtil.metadata("BAIDUKEY") + "&city=%E5%8C%97%E4%BA%AC%E5%B8%82";
                            String resJson = HttpUtil.getHttp(url);
                            PhoneAddressBean phoneAddressBean = new Gson().fromJson(resJson, PhoneAddressBean.class);
                            // Progress is hidden before the status check. A reply with no result,
                            // or a status other than OK, therefore only hides progress and leaves
                            // the map unchanged.
                            uiHandler.sendEmptyMessage(HIDE_PROGRESS);
                            if (phoneAddressBean != null && phoneAddressBean.getResult() != null && "OK".equalsIgnoreCase(phoneAddressBean.getStatus())) {
                                phoneAddressBean.getResult().setPhoneNumber(phoneNumber);
                                PhoneAddressBean.ResultBean.LocationBean locationBean=phoneAddressBean.getResult().getLocation();
                                // These fields are written on the worker thread before
                                // SHOW_CACHE_LOCATION is posted, so showLocation reads them
                                // afterwards on the main thread.
                                AddressActivity.this.locationBean=new LocationHistory().setLatituide(locationBean.getLat()).setLogituide(locationBean.getLng())
                                        .setUserName(phoneNumber).setAddress(phoneAddress);
                                textOverlayLatLng=new LatLng(AddressActivity.this.locationBean.getLatituide(), AddressActivity.this.locationBean.getLogituide());
                                uiHandler.sendMessage(uiHandler.obtainMessage(SHOW_CACHE_LOCATION, phoneAddress));
                            }
                        }
                    } catch (Exception e) {
                        // A failure in the request or the JSON parse hides progress and shows the
                        // not-found toast through UNFIND_ADDRESS.
                        e.printStackTrace();
                        if (uiHandler != null) {
                            uiHandler.sendEmptyMessage(HIDE_PROGRESS);
                            uiHandler.sendEmptyMessage(UNFIND_ADDRESS);
                        }
                    }
                }
            }).start();
        }
    }

    private void showCacheLocation(){
        showLocation();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView saves its own state alongside the activity's.
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Hides the map's child at index 1 when it is an ImageView or ZoomControls, then turns the
     * built-in zoom controls off; it runs from onMapLoaded.
     */
    private void mapConfig() {
        View child = mMapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mMapView.showZoomControls(false);
    }

    @Override
    public void onMapLoaded() {
        mapConfig();
    }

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

    /**
     * Centres the map at zoom 18 on textOverlayLatLng. If that is null or has a zero latitude or
     * longitude, it uses the coordinates stored by CacheInteracter instead. Only when locationBean
     * is set does it clear earlier markers, add a new one and fill the number, region, area and
     * type fields; otherwise it just moves the map.
     */
    private void showLocation() {
        if(uiHandler!=null){
            CacheInteracter cacheInteracter = new CacheInteracter(this);
            if (textOverlayLatLng==null||textOverlayLatLng.latitude==0.0||textOverlayLatLng.longitude==0.0) {
                textOverlayLatLng = new LatLng(cacheInteracter.getLatitude(), cacheInteracter.getLongitude());
            }
            // 将地图跳转到手机显示的地方
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(textOverlayLatLng).zoom(18.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            if (locationBean != null) {
                String name = locationBean.getUserName();
                Timestamp time = locationBean.getLocationTime();
                if (time != null && time.getTime() != 0){
                    TimeUtils.convertTime(time.getTime(), "MM-dd HH:mm");
                }
                //定义标注浮层的图标
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_location);
                //定义标注浮层的对象
                OverlayOptions option = new MarkerOptions().position(textOverlayLatLng).icon(bitmap);
                //向地图添加标注浮层（地图上显示手机的位置），上一次查询的标注先清除
                mBaiduMap.clear();
                mBaiduMap.addOverlay(option);
                // The result panel replaces the no-data hint the first time a location is shown.
                if(addressData.getVisibility()==View.GONE){
                    addressData.setVisibility(View.VISIBLE);
                    notDataHint.setVisibility(View.GONE);
                }
                tvPhone.setText(name);
                tvAddressText.setText(numberAddressBean.getProvince()+" "+numberAddressBean.getCity());
                tvAreaText.setText(numberAddressBean.getArea());
                tvSIMTypeText.setText("中国"+numberAddressBean.getType());
                hideKeyboard();
            }
        }
    }

    /**
     * Opens PanoramaActivity for textOverlayLatLng and the current number. textOverlayLatLng stays
     * null until geocoding succeeds or showLocation runs.
     */
    public void panoramaClick(View view) {
        PanoramaActivity.startIntent(this,textOverlayLatLng,phoneNumber);
    }

    /**
     * Pending messages are removed and the handler is cleared, so the geocoding thread, which
     * checks uiHandler before posting, sends nothing further.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }

    @Override
    public void onDescriptionLoadEnd(String s) {

    }

    @Override
    public void onLoadPanoramaBegin() {

    }

    @Override
    public void onLoadPanoramaEnd(String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * The toast goes through runOnUiThread so it appears on the main thread whichever thread
     * reports the error.
     */
    @Override
    public void onLoadPanoramaError(String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AddressActivity.this, "加载错误，该位置没有街景图", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onMessage(String s, int i) {

    }

    @Override
    public void onCustomMarkerClick(String s) {

    }

    @Override
    public void onMoveStart() {

    }

    @Override
    public void onMoveEnd() {

    }
}
