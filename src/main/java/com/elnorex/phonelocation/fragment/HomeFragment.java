/*
 * Shows the user's own position on a map, looks up a friend's location by phone number and uploads
 * the device position. onCreateView binds LocationService, sets up the map and, once location
 * permission is held, starts a LocationClient; its fixes reach onReceiveLocation and showLocation,
 * which centre the map, drop a marker and pass the point to saveLocationBean. The phone lookup
 * runs clickLocation, an optional confirmation dialog, a VIP check and a server query, and the
 * answer comes back through EventBus to requestFriend. The bound service can ask for a fresh fix
 * through callback, and the fragment tells the service to stop or start requesting in onResume and
 * onStop. A Handler message re-posts itself every ten minutes to refresh the location time on the
 * server.
 */
package com.elnorex.phonelocation.fragment;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.NetworkUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.elnorex.phonelocation.ILocationService;
import com.elnorex.phonelocation.ILocationServiceCallback;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.AddFriendActivity;
import com.elnorex.phonelocation.activity.AddressActivity;
import com.elnorex.phonelocation.activity.InterfaceManager.FriendInterface;
import com.elnorex.phonelocation.activity.InterfaceManager.LocationInterface;
import com.elnorex.phonelocation.activity.LocationShareActivity;
import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.bean.eventbus.IsCityFreeEvent;
import com.elnorex.phonelocation.bean.eventbus.RequestLocationHomeEvent;
import com.elnorex.phonelocation.dialog.DialogTextViewBuilder;
import com.elnorex.phonelocation.interacter.CacheInteracter;
import com.elnorex.phonelocation.net.net.ApiHomeQueryIsFriendResponse;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.AddLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.IsUserLocationSharedDto;
import com.elnorex.phonelocation.net.net.common.dto.LastLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.service.LocationService;
import com.elnorex.phonelocation.util.AppPhoneMgr;
import com.elnorex.phonelocation.util.AppValidationMgr;
import com.elnorex.phonelocation.util.LatngUtil;
import com.elnorex.phonelocation.util.NetUtil;
import com.elnorex.phonelocation.util.PermissionUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.elnorex.phonelocation.util.T;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Acts as its own map-load, map-status, location and click listener, but the map-load and
 * map-status callbacks are empty, so only location fixes and clicks do work.
 */
public class HomeFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback,
        BDLocationListener, BaiduMap.OnMapStatusChangeListener, View.OnClickListener {

    /**
     * Request code for the system location-settings screen opened by openGPS; onActivityResult
     * matches it to restart locating once GPS is on.
     */
    public static final int REQUEST_GPS_CODE = 2002;
    /**
     * Request code passed with the permission request and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION = 100;
    private static final String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    private MapView mMapView = null;
    private LocationClient mLocClient;
    private LocationClientOption option;
    private BaiduMap mBaiduMap;
    /**
     * Stays true until a fix carries both province and city, so showLocation draws and uploads
     * every fix until then.
     */
    private boolean isFirstLoc = true;// 是否是第一次定位
    /**
     * Last position drawn with a marker; it is null until the first usable fix, and the
     * againLocation button does nothing while it is null.
     */
    private LatLng textOverlayLatLng;
    private CacheInteracter interacter;
    /**
     * Seeded from the cached position in initView and moved only when saveLocationBean uploads, so
     * the distance test always measures from the last uploaded point.
     */
    private double lastLatitude;//上一次的纬度
    private double lastLongitude;//上一次的经度
    /**
     * Set when a fix is wanted after the first one (after the GPS settings screen or a service
     * callback) and cleared by showLocation once that fix is handled.
     */
    private boolean isRequest = false;
    private EditText etPhone;
    private View share, phoneQuery, againLocation;
    private OnFragmentInteractionListener mListener;
    /**
     * Message 0 refreshes the server-side location time and re-queues itself 60 * 10 * 1000 =
     * 600000 ms later; showLocation removes and re-posts it, so the ten-minute timer restarts
     * after each handled fix.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://上传本地位置
                    LocationInterface.updateLocationTime( new LastLocationDto());
                    handler.sendEmptyMessageDelayed(0, 60 * 10 * 1000);
                    break;
            }
        }
    };
    /**
     * Remote interface of the bound service; it is null before onServiceConnected and after
     * onServiceDisconnected, so every use checks for null.
     */
    private ILocationService iLocationService;
    private Intent intentService;
    /**
     * Number captured in clickLocation and read later by dialog and event callbacks, so those act
     * on the number from the most recent click.
     */
    private String mPhoneNumber;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initView(view);
        // Registration comes before any request whose answer arrives as an event; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        intentService = new Intent(context, LocationService.class);
        // BIND_AUTO_CREATE creates the service if needed; the connection registers callback once
        // the binder arrives.
        context.bindService(intentService, connection, Context.BIND_AUTO_CREATE);
        // initView has to run first, because initMapConfig uses mMapView and mBaiduMap.
        initMapConfig();
        // 打开GPS
        openGPS();
        //自定义地图样式
        MapView.setMapCustomEnable(true);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLocation:
                clickLocation();
                break;
            case R.id.share:
                startActivity(new Intent(context, LocationShareActivity.class));
                break;
            case R.id.phoneQuery:
                AddressActivity.startIntent(context, true, "");
                break;
            case R.id.againLocation:
                // Recentres on the last drawn position at zoom 18 without asking for a new fix.
                if (textOverlayLatLng == null || mBaiduMap == null) {
                    return;
                }
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(textOverlayLatLng).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder
                        .build()));
                break;
        }

    }

    /**
     * Runs listener at once unless the login config flag dw_show_addfriend_tip is true; in that
     * case it runs only after the user confirms the tip dialog, and cancelling drops the action.
     */
    private void addFriendDialogTipListener(ConfirmListener listener) {
        boolean isShowAddFriendTip = CacheUtils.getLoginData().getConfigBoolean("dw_show_addfriend_tip", false);
        if (isShowAddFriendTip) {
            new DialogTextViewBuilder.Builder(context, "温馨提示", "申请添加对方为好友，对方同意后您将获取对方的地理位置、轨迹等信息，用户守护和共享位置。", "确定").twoButton("取消").listener(new DialogTextViewBuilder.ListenerRealize() {
                @Override
                public void oneClick() {
                    super.oneClick();
                    listener.onConfirm();
                }
            }).build(false);
        } else {
            listener.onConfirm();
        }
    }

    /**
     * Checks the typed number in order: an empty value, a value that is not a phone number, or the
     * logged-in user's own name each show a toast and stop. Only a valid number for another user
     * reaches locationQuery, possibly behind the tip dialog.
     */
    private void clickLocation() {
        mPhoneNumber = etPhone.getText().toString();
        if (TextUtils.isEmpty(mPhoneNumber)) {
            T.showShort(context, "请输入手机号码");
            return;
        }
        if (!AppValidationMgr.isPhone(mPhoneNumber)) {
            T.show(context, "请输入正确的手机号码", Toast.LENGTH_SHORT);
            return;
        }
        if (mPhoneNumber.equals(CacheUtils.getLoginData().getUserName())) {
            T.showShort(context, "请勿定位本用户号码");
            return;
        }
        addFriendDialogTipListener(this::locationQuery);
    }

    /**
     * Non-VIP users are sent to PayActivity; VIP users start the friendship query, whose answer
     * arrives in requestFriend.
     */
    private void locationQuery() {
        if (AppValidationMgr.isVIP()) {
            FriendInterface.isHomeNotFriend(new RequestFriendDto().setOtherUserName(mPhoneNumber));
        } else {
            startActivity(new Intent(context, PayActivity.class));
        }
    }

    /**
     * Handles the friendship query result on the main thread. Success opens the add-friend prompt,
     * code 101 shows an info dialog, code 102 checks whether the other user shares location and
     * then offers to send a request, and any other code toasts the server message.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriend(ApiHomeQueryIsFriendResponse event) {
        if (event.success()) {
            showAddDialog();
        } else if (event.getCode() == 101) {
            new DialogTextViewBuilder.Builder(context, "温馨提示", "添加好友后才能定位哟，请先让好友下载并安装本APP软件", "确定").build(false);
        } else if (event.getCode() == 102) {
            requestGetShareApi(mPhoneNumber, () -> locationFriend(mPhoneNumber));
        } else {
            Toast.makeText(context, event.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the location request for phone only after the user confirms; the outcome returns as
     * RequestLocationHomeEvent to requestLocationEvent.
     */
    private void locationFriend(String phone) {
        new DialogTextViewBuilder.Builder(context, "温馨提示", "查看好友位置需征求对方同意才能查看，是否发送请求信息", "发送").twoButton("取消").isCancelable().listener(new DialogTextViewBuilder.ListenerRealize() {
            @Override
            public void oneClick() {
                LocationInterface.requestGetLocationHome(phone, 0);
            }
        }).build(false);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestLocationEvent(RequestLocationHomeEvent requestLocationEvent) {
        if (requestLocationEvent.success()) {
            T.show(context, "已发送请求");
        } else {
            T.show(context, requestLocationEvent.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Runs the blocking sharing-status call on a new thread and goes back to the UI thread only if
     * the fragment is still added. allowGetLocation runs only when the call succeeded and its data
     * is true; otherwise a toast or an info dialog is shown.
     */
    private void requestGetShareApi(String phone, ConfirmListener allowGetLocation) {
        // The matching hideProgress is the first step of the UI-thread block, so progress is
        // hidden on every outcome, including a null response.
        showProgress();
        new Thread(() -> {
            DataResponse<Boolean> dataResponse = HttpUtils.getInstance().getService(CommonApiService.class)
                    .isUserLocationShared(new IsUserLocationSharedDto(phone));
            runOnUiThreadIfAdded(() -> {
                hideProgress();
                if (dataResponse == null) {
                    Toast.makeText(context, "请求失败，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!dataResponse.success()) {
                    Toast.makeText(context, dataResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (dataResponse.getData()) {
                    allowGetLocation.onConfirm();
                } else {
                    new DialogTextViewBuilder
                            .Builder(context, "温馨提示", "对方已关闭开放位置", "知道了").build(false);
                }

            });
        }).start();
    }

    /**
     * Offers to open AddFriendActivity for the stored number; confirming still passes through the
     * optional tip dialog first.
     */
    private void showAddDialog() {
        new DialogTextViewBuilder.Builder(context, "温馨提示", "请先添加对方为好友才能定位", "添加").twoButton("取消").listener(new DialogTextViewBuilder.ListenerRealize() {
            @Override
            public void oneClick() {
                addFriendDialogTipListener(() -> AddFriendActivity.startIntent(context, mPhoneNumber));
            }
        }).build(false);
    }

    /**
     * On return from the location settings screen with GPS on, isRequest makes the next fix be
     * drawn and uploaded even after the first one; with GPS still off, the GPS prompt is shown
     * again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GPS_CODE) {
            if (AppPhoneMgr.isOpenGPS(context)) {
                isRequest = true;
                if (mLocClient != null) {
                    mLocClient.start();
                }
            } else {
                openGPS();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView keeps state of its own and needs the bundle passed on.
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Hides the zoom widget two ways: it hides the map view's second child if that child is an
     * ImageView or ZoomControls, and it also calls showZoomControls(false). onResume repeats this.
     */
    private void mapConfig() {
        // 隐藏地图上的缩放控件
        View child = mMapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mMapView.showZoomControls(false);
    }


    /**
     * Called only once permission is granted, or directly on devices before Android 6.0, so
     * mLocClient stays null until then; every other use of it checks for null.
     */
    public void initLocationSdk() {
        /* 自定义图标
         * 如不调用图标更换接口，默认使用蓝色经典图标
         */
        mLocClient = new LocationClient(context.getApplicationContext());
        option = new LocationClientOption();
        // 打开高精度定位模式
        option.setLocationMode(
                LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll is the coordinate type the map draws in, so fixes go onto the map without
        // conversion.
        option.setCoorType("bd09ll");
        option.setOpenGps(true);
        // 设置扫描间隔，单位是毫秒
        option.setScanSpan(1000);
        option.setIsNeedAltitude(true);
        // 可选，设置是否需要海拔高度信息，默认不需要，即参数为false
        // 如果开发者需要获得当前点的海拔高度信息，此处必须为true

        option.setIsNeedAddress(true);
        // 可选，设置是否需要地址信息，默认不需要
        option.setLocationNotify(true);
        // 可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false

        option.setNeedDeviceDirect(true);
        mLocClient.setLocOption(option);
        mLocClient.registerLocationListener(this);
        // 参数一：定位模式，分别使用了三个定位模式LocationMode.FOLLOWING(自动跟随),LocationMode.COMPASS(罗盘
        // ),LocationMode.NORMAL(普通)
        // 参数二：是否显示当前位置
        // 参数三：自定义用户绘制图标
        // 参数四，五：自定义精度圈填充颜色,穿边颜色
        MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration
                .LocationMode.NORMAL, true, null, 0xAAFFFF88, 0xAA00FF00);
        mBaiduMap.setMyLocationConfiguration(configuration);
        try {
            LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locManager != null) {
                locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // start() comes after the listener is registered, so the first fix reaches
        // onReceiveLocation.
        mLocClient.start();
    }

    @Override
    public void onMapLoaded() {

    }

    /**
     * From Android 6.0 the runtime permission check decides whether the SDK starts now or after
     * the permission result.
     */
    private void initMapConfig() {
        mapConfig();
        // Android 6.0 需要动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            verifyPermissions();
        } else {
            initLocationSdk();
        }

    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null fix is ignored, and the client keeps running because showLocation, which stops
        // it, is never reached.
        if (null == location || mMapView == null) {
            return;
        }
        showLocation(location);
    }


    /**
     * Stores the city check result under save_is_city_free; a failed response stores false instead
     * of keeping the old value.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void isCityFreeEvent(IsCityFreeEvent event) {
        if (event != null) {
            DataResponse<Boolean> data = event.getCityFree();
            Boolean isCityFree = false;
            if (data.success()) {
                isCityFree = data.getData();
            }
            SharePreferenceUtils.put("save_is_city_free",isCityFree);
        }
    }

    /**
     * Only the first fix and fixes flagged by isRequest are drawn and uploaded; any other fix just
     * stops the client. A fix with a zero or Double.MIN_VALUE coordinate falls back to the cached
     * position, and if the cached position is also zero the method returns without drawing and
     * without stopping the client.
     */
    private void showLocation(BDLocation bdLocation) {
        if (isFirstLoc || isRequest) {
            textOverlayLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            // For example, a fix of (0, 116.4) counts as invalid, and with a cached (39.9, 116.4)
            // the map centres on the cached point instead.
            if (textOverlayLatLng == null || textOverlayLatLng.latitude == 0 || textOverlayLatLng.longitude == 0
                    || textOverlayLatLng.latitude == Double.MIN_VALUE || textOverlayLatLng.longitude == Double.MIN_VALUE) {
                if (interacter.getLatitude() != 0 && interacter.getLongitude() != 0) {
                    textOverlayLatLng = new LatLng(interacter.getLatitude(), interacter.getLongitude());
                } else {
                    return;
                }
            }
            MapStatus.Builder builder = new MapStatus.Builder();
            // 放大设置为18比较清楚
            builder.target(textOverlayLatLng).zoom(18.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder
                    .build()));
            // The cached position is overwritten with the drawn point, which makes it the fallback
            // for the next invalid fix.
            interacter.setLatitude(textOverlayLatLng.latitude);
            interacter.setLongitude(textOverlayLatLng.longitude);
            // A null or empty address keeps the previously cached address.
            if (bdLocation.getAddrStr() != null && !bdLocation.getAddrStr().equals("")) {
                interacter.setAddress(bdLocation.getAddrStr());
            }
            String networkName;
            if (NetworkUtil.isWifiConnected(context)) {
                networkName = NetUtil.getConnectWifiSsid(context);
            } else {
                networkName = NetUtil.getNetworkType(context);
            }
            Log.e("networkName", networkName);
            // Double quotes are stripped, so a name returned as "Home" is uploaded as Home.
            networkName = networkName.replaceAll("\"", "");
            String phone = CacheUtils.getUserPassword().getUserName();
            //构建Marker图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.mipmap.ic_location);
            //构建MarkerOption，用于在地图上添加Marker
            OverlayOptions option = new MarkerOptions()
                    .position(textOverlayLatLng)
                    .icon(bitmap);
            //在地图上添加Marker，并显示
            mBaiduMap.clear();
            // The map was cleared just before this call, so only one marker, for the latest drawn
            // position, is on the map.
            mBaiduMap.addOverlay(option);
            // The city check is sent only on the first fix that has both province and city.
            // Without them isFirstLoc stays true, so later fixes are still drawn and the check is
            // retried.
            if (isFirstLoc) {
                String cityName = bdLocation.getProvince() + bdLocation.getCity();
                if (bdLocation.getProvince() != null && bdLocation.getCity() != null) {
                    LocationInterface.isCityFree(cityName);
                    isFirstLoc = false;
                }
            }
            // Whether anything is actually sent depends on the time and distance thresholds in
            // saveLocationBean.
            saveLocationBean(textOverlayLatLng.latitude, textOverlayLatLng.longitude, networkName, phone, bdLocation.getAddrStr());
            isRequest = false;
            // Removing before re-posting keeps a single pending refresh message, scheduled ten
            // minutes after this fix.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 60 * 10 * 1000);
        }
        // Every fix that gets this far stops the client, drawn or not, so the client stays idle
        // until onActivityResult, the service callback or a new initLocationSdk starts it again.
        mLocClient.stop();
    }

    /**
     * Binds the views and the map and has to run before initMapConfig. lastLatitude and
     * lastLongitude start from the cached position, so the first upload distance is measured from
     * the point cached earlier.
     */
    public void initView(View view) {
        etPhone = view.findViewById(R.id.etPhone);
        share = view.findViewById(R.id.share);
        phoneQuery = view.findViewById(R.id.phoneQuery);
        againLocation = view.findViewById(R.id.againLocation);
        view.findViewById(R.id.tvLocation).setOnClickListener(this);
        share.setOnClickListener(this);
        phoneQuery.setOnClickListener(this);
        againLocation.setOnClickListener(this);
        mMapView = view.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        // 设置是否允许室内地图
        mBaiduMap.setIndoorEnable(false);
        mBaiduMap.setOnMapLoadedCallback(this);
        // 设置地图状态改变的监听事件
        mBaiduMap.setOnMapStatusChangeListener(this);
        interacter = new CacheInteracter(context);
        lastLatitude = interacter.getLatitude();
        lastLongitude = interacter.getLongitude();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mMapView.onPause();
        } else {
            mMapView.onResume();
        }
    }

    /**
     * While the fragment is visible it does its own locating, so the service is told to stop
     * requesting; onStop tells it to start again.
     */
    @Override
    public void onResume() {
        mMapView.onResume();
        if (iLocationService != null) {
            try {
                iLocationService.stopRequest();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mapConfig();
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The service takes over requesting once the fragment is no longer visible; this is
        // skipped if the binder has not connected yet.
        if (iLocationService != null) {
            try {
                iLocationService.startRequest();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

    }

    /**
     * 地图状态改变中
     *
     * @param mapStatus 当前的地图状态
     */
    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
    }

    /**
     * 地图状态改变结束
     *
     * @param mapStatus 地图状态改变结束后的地图状 态
     */
    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
    }

    /**
     * The SDK starts directly only when both coarse and fine permissions are granted. If either is
     * missing, requestPermissions runs, and the SDK starts later from onRequestPermissionsResult.
     */
    public void verifyPermissions() {
        // 检查是否已有定位权限
        int coarse = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fine = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        if (coarse != PackageManager.PERMISSION_GRANTED || fine != PackageManager.PERMISSION_GRANTED) {
            requestPermissions();
        } else {
            initLocationSdk();
        }
    }


    /**
     * When no rationale is needed for either permission, the request goes out straight away;
     * otherwise an explanation dialog comes first. Its negative button does nothing, so locating
     * stays off.
     */
    private void requestPermissions() {
        // 1.权限没有开启
        //      ①没有提示框  申请权限
        //      ②有提示框    显示交互弹窗
        // 2.权限开启了     处理业务逻辑
        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION)
                && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            // 第一次执行
            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS_LOCATION, REQUEST_LOCATION);
        } else {//不是第一次执行
            showAlertDialog("权限申请",
                    "感谢使用，为了您更好的使用体验，请授予应用获取位置的权限，否则您可能无法正常使用，谢谢您的支持。", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS_LOCATION, REQUEST_LOCATION);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

        }
    }


    /**
     * A denial leaves the SDK unstarted with no further prompt; other request codes go to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_LOCATION) {
            //定位权限
            if (PermissionUtils.verifyPermissions(grantResults)) {
                initLocationSdk();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 上传用户位置
     * @param latitude   纬度
     * @param longitude  经度
     * @param netName    网络名
     * @param phone      用户名
     * @param address    地址
     */
    private void saveLocationBean(double latitude, double longitude, String netName, String phone, String address) {
        // An upload needs both the last save more than 60000 ms ago and a move of more than 30
        // from the last uploaded point. For example, a save 90 s ago with 45 m moved uploads,
        // while 45 m moved 30 s after a save does not; with no stored save_time the default 0
        // always passes the time test.
        long time = (long) SharePreferenceUtils.get("save_time", 0L);
        double  gpsDistance = LatngUtil.getDistance(lastLongitude, lastLatitude, longitude, latitude);
        if (time < System.currentTimeMillis() - 60000L && gpsDistance > 30) {//保存时间大于一分钟,并且距离大于30米
            LocationInterface.addLocation(new AddLocationDto()
                    .setAddress(address)
                    .setLatituide(latitude)
                    .setLogituide(longitude)
                    .setNetName(netName)
            );
            // The reference point and timestamp move only when an upload is sent, so small drifts
            // add up until the total passes 30.
            lastLatitude = latitude;
            lastLongitude = longitude;
            SharePreferenceUtils.put("save_time", System.currentTimeMillis());
        }
    }

    /**
     * Acts only on Android 6.0 and later, and only when GPS is off: a dialog offers the location
     * settings screen, and the result returns to onActivityResult under REQUEST_GPS_CODE.
     */
    private void openGPS() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!AppPhoneMgr.isOpenGPS(context)) {
                new DialogTextViewBuilder.Builder(context, "提示",
                        "您的GPS未打开，不能进行定位，请打开GPS", "我知道了").isCancelable().listener(new DialogTextViewBuilder.DialogOnClickListener() {
                    @Override
                    public void oneClick() {
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_GPS_CODE);
                    }

                    @Override
                    public void twoClick() {

                    }
                }).build(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mMapView.onDestroy();
        if (handler != null) {
            // Pending refresh messages are dropped and the handler is cleared, which stops the
            // ten-minute cycle.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        mListener = null;
        // Stopped and dropped, so neither a pending scan nor the service callback reaches this
        // destroyed fragment.
        if (mLocClient != null) {
            mLocClient.stop();
            mLocClient = null;
        }
        // Matches the bindService call in onCreateView.
        context.unbindService(connection);
    }

    /**
     * Once bound, callback is registered so the service can trigger a fix in this fragment.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            iLocationService = ILocationService.Stub.asInterface(service);
            try {
                iLocationService.registerCallback(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (iLocationService != null) {
                try {
                    iLocationService = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Called by the service through the binder: it restarts the client and sets isRequest so the
     * next fix is drawn and uploaded. After onDestroy has cleared mLocClient, it does nothing.
     */
    private ILocationServiceCallback.Stub callback = new ILocationServiceCallback.Stub() {
        @Override
        public void requestLocation() throws RemoteException {
            if (mLocClient != null) {
                mLocClient.start();
                isRequest = true;
            }
        }
    };

    /**
     * Forwards to the host activity; this is a no-op once onDestroy has cleared mListener.
     */
    public void onSwitchoverLocation(boolean isShowDetails, String phone) {
        if (mListener != null) {
            mListener.onSwitchoverLocationPage(isShowDetails, phone);
        }

    }

    public void onSwitchoverFriend() {
        if (mListener != null) {
            mListener.onSwitchoverFriendPage();
        }
    }

    /**
     * The host has to implement OnFragmentInteractionListener, otherwise attaching fails with a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public interface OnFragmentInteractionListener {
        void onSwitchoverLocationPage(boolean isShowDetails, String phone);

        void onSwitchoverFriendPage();
    }

    /**
     * Deferred action used by the dialog helpers and requestGetShareApi; method references such as
     * this::locationQuery fit it.
     */
    interface ConfirmListener {
        void onConfirm();
    }
}
