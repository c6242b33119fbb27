/*
 * Shows one contact's most recent known position on a Baidu map and offers actions on that point.
 * newInstance packs the phone number, display name, friend user name and friendship id into the
 * arguments, and initView reads them back, wires the map and buttons, registers on EventBus and
 * asks LocationInterface for the last location. The reply arrives in lastLocation on the main
 * thread, which stores it in locationBean and textOverlayLatLng and draws it through showLocation.
 * A second path geocodes the number's home region on a worker thread and reports back through
 * UIHandler messages. The map view's lifecycle is driven from the fragment's own lifecycle
 * callbacks.
 */
package com.elnorex.phonelocation.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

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
import com.elnorex.phonelocation.activity.FriendSettingActivity;
import com.elnorex.phonelocation.activity.HistoryActivity;
import com.elnorex.phonelocation.activity.InterfaceManager.LocationInterface;
import com.elnorex.phonelocation.activity.PanoramaActivity;
import com.elnorex.phonelocation.bean.NumberAddressBean;
import com.elnorex.phonelocation.bean.PhoneAddressBean;
import com.elnorex.phonelocation.dialog.MapTipsDialog;
import com.elnorex.phonelocation.help.NumberAddressDao;
import com.elnorex.phonelocation.interacter.CacheInteracter;
import com.elnorex.phonelocation.net.net.common.dto.LastLocationDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;
import com.elnorex.phonelocation.util.NetUtil;
import com.elnorex.phonelocation.util.T;
import com.elnorex.phonelocation.util.TimeUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;

/**
 * Receives map-loaded and map-status callbacks from the BaiduMap; of these, only the loaded
 * callback does any work.
 */
public class LocationFragment extends BaseFragment implements
        BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener
{
    /**
     * Argument key for the friend's user name; newInstance writes it and initView reads it back.
     */
    private static final String EXTRA_FRIEND_USER_NAME = "extra_fiend_user_name";
    public static final String EXTRA_BEAN = "extra_bean";
    public static final String EXTRA_NAME = "extra_name";
    public static final String FRIEND_SHIP_ID = "friendshipId";
    /**
     * Message codes dispatched by UIHandler.handleMessage; SHOW_PROGRESS and HIDE_PROGRESS bracket
     * each network request.
     */
    public static final int SHOW_PROGRESS = 3;
    public static final int HIDE_PROGRESS = 4;
    public static final int SHOW_LOCATION = 5;
    public static final int SHOW_CACHE_LOCATION = 6;
    public static final int SHOW_UNFIND_DIALOG = 7;
    public static final int UNFIND_ADDRESS = 8;
    private TextView tvTitle;
    private TextView tvName;
    private TextView tvPhone;
    private TextView tvAddress;
    private TextView tvLocationTime;
    private TextView tvSosHint;
    private MapView mMapView = null;
    private TextView panorama;//全景
    private TextView switchover;//切换
    private TextView navi;//导航
    private TextView setting;//设置
    /**
     * Point the map centers on and marks; it stays null until a location is received or geocoded,
     * and the panorama and navigation actions show a toast instead of acting while it is null.
     */
    private LatLng textOverlayLatLng;
    private BaiduMap mBaiduMap;
    private String name;
    private String phoneNumber;
    private String friendUserName;
    /**
     * A value of -1 switches initView into help-request mode: settings hidden, SOS hint shown and
     * a different background used. It stays 0 when the fragment has no arguments.
     */
    private long friendShipId = 0;
    /**
     * Record whose time and address are shown; showLocation draws a marker only when this is
     * non-null.
     */
    private LocationHistory locationBean;
    private View content;
    private View llSosHint;
    private UIHandler uiHandler;
    private OnFragmentInteractionListener mListener;

    /**
     * The phone number is stored under the EXTRA_BEAN key, so any caller reading the arguments
     * directly must use that key for the number.
     */
    public static LocationFragment newInstance(String phoneNumber, String name, String friendUserName, long friendShipId) {
        LocationFragment fragment = new LocationFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_BEAN, phoneNumber);
        bundle.putString(EXTRA_NAME, name);
        bundle.putString(EXTRA_FRIEND_USER_NAME, friendUserName);
        bundle.putLong(FRIEND_SHIP_ID, friendShipId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public LatLng getTextOverlayLatLng() {
        return textOverlayLatLng;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location, container, false);
        initView(view);
        return view;
    }

    /**
     * uiHandler is created first because getLocationData sends SHOW_PROGRESS through it, and
     * EventBus registration comes before the request so the reply event already has a subscriber.
     */
    public void initView(final View view) {
        uiHandler = new UIHandler(this);
        EventBus.getDefault().register(this);
        tvTitle = view.findViewById(R.id.toolbar_title);
        tvName = view.findViewById(R.id.tvName);
        tvPhone = view.findViewById(R.id.tvPhone);
        tvAddress = view.findViewById(R.id.tvAddress);
        tvLocationTime = view.findViewById(R.id.tvLocationTime);
        panorama = view.findViewById(R.id.panorama);
        switchover = view.findViewById(R.id.switchover);
        navi = view.findViewById(R.id.navi);
        setting = view.findViewById(R.id.setting);
        content = view.findViewById(R.id.content);
        llSosHint = view.findViewById(R.id.llSosHint);
        tvSosHint = view.findViewById(R.id.tvSosHint);
        textViewBold(panorama);
        textViewBold(switchover);
        textViewBold(navi);
        textViewBold(setting);
        view.findViewById(R.id.ivReturn).setOnClickListener(this);
        view.findViewById(R.id.againLocation).setOnClickListener(this);
        switchover.setOnClickListener(this);
        panorama.setOnClickListener(this);
        navi.setOnClickListener(this);
        setting.setOnClickListener(this);
        // Without arguments the fields stay null and friendShipId stays 0, so the title is set to
        // null and the settings button remains visible.
        if (getArguments() != null) {
            phoneNumber = getArguments().getString(EXTRA_BEAN);
            name = getArguments().getString(EXTRA_NAME);
            friendUserName = getArguments().getString(EXTRA_FRIEND_USER_NAME);
            tvPhone.setText(phoneNumber);
            friendShipId = getArguments().getLong(FRIEND_SHIP_ID);
        }
        tvTitle.setText(name);
        // Example: friendShipId -1 gives setting GONE, background location_oval_white and
        // llSosHint VISIBLE; any other id gives the opposite three.
        setting.setVisibility(friendShipId == -1 ? View.GONE : View.VISIBLE);
        content.setBackgroundResource(friendShipId == -1 ? R.drawable.location_oval_white : R.drawable.location_oval_white_top);
        llSosHint.setVisibility(friendShipId == -1 ? View.VISIBLE : View.GONE);
        tvSosHint.setText(friendUserName + " 向你求助时的位置信息");
        mMapView = view.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // The own-location layer and indoor maps are turned off so only the friend's marker is
        // shown; this fragment receives the map load and status callbacks.
        mBaiduMap.setMyLocationEnabled(false);
        mBaiduMap.setIndoorEnable(false);
        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.setOnMapStatusChangeListener(this);
        getLocationData();
    }

    private void textViewBold(TextView textView) {
        TextPaint paint = textView.getPaint();
        paint.setFakeBoldText(true);
    }

    /**
     * When the network is unavailable only a toast appears: no progress is shown and no request is
     * sent. Otherwise the answer comes back asynchronously as a LocationHistory event handled by
     * lastLocation.
     */
    private void getLocationData() {
        if (!NetUtil.isNetWorkAvailable(getActivity())) {
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
        } else {
            uiHandler.sendEmptyMessage(SHOW_PROGRESS);
            LocationInterface.lastLocation(new LastLocationDto().setOtherUserName(phoneNumber));
        }
    }

    /**
     * Both coordinates must be strictly positive. For example, a latitude of 0 or a negative
     * longitude counts as no location, so only a toast appears and textOverlayLatLng keeps its
     * earlier value.
     */
    private void initLocation(LocationHistory info) {
        if(info != null && info.getLatituide() > 0 && info.getLogituide() > 0) {
            this.locationBean = info;
            textOverlayLatLng = new LatLng(locationBean.getLatituide(), locationBean.getLogituide());
            showLocation();
        } else {
            T.showShort(getContext(), "该好友暂未使用定位");
        }
    }

    /**
     * Buttons registered in initView all route here by view id.
     */
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.ivReturn:
                getActivity().onBackPressed();
                break;
            case R.id.againLocation:
                // 重新移动地图到好友位置
                if (textOverlayLatLng != null && mBaiduMap != null) {
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(textOverlayLatLng).zoom(18.0f);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }
                break;
            case R.id.panorama:
                panorama();
                break;
            case R.id.navi:
                navi();
                break;
            case R.id.switchover:
                // The current point is passed even when it is still null.
                HistoryActivity.startIntent(getActivity(), phoneNumber, name, textOverlayLatLng);
                break;
            case R.id.setting:
                FriendSettingActivity.startIntent(getActivity(), phoneNumber, name, friendUserName, friendShipId);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the map choice dialog for the current point, or shows a toast when there is none.
     */
    private void navi() {
        if (textOverlayLatLng != null) {
            new MapTipsDialog(getActivity()).setLatLng(textOverlayLatLng).show();
        } else {
            T.showShort(getContext(), "该好友暂未使用定位");
        }
    }

    private void panorama() {
        if (textOverlayLatLng != null) {
            PanoramaActivity.startIntent(getActivity(), textOverlayLatLng, phoneNumber);
        } else {
            T.showShort(context, "该好友暂未使用定位");
        }
    }

    /**
     * Runs on the main thread, so it may touch views directly. Progress is hidden after
     * initLocation whether or not the record held a usable position.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void lastLocation(final LocationHistory locationHistory) {
        initLocation(locationHistory);
        uiHandler.sendEmptyMessage(HIDE_PROGRESS);
    }

    /**
     * The dialog cannot be dismissed by tapping outside, so the user must pick a button. The
     * positive button looks up the number's region through NumberAddressDao and geocodes its city.
     */
    private void unfindLocationDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("该号码未使用过本软件，无法精确定位，是否定位到该号码归属地？")
                .setPositiveButton("定位归属地", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NumberAddressBean phoneAddress = NumberAddressDao.getLocation(phoneNumber, context.getPackageName());
                        findLatLngFromPhoneAddress(phoneAddress.getCity(), phoneNumber);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).create();
        dialog.show();
    }

    /**
     * Sends the geocoding request on a new thread and returns at once. A response counts as
     * success only when it parses, has a result and has status "OK" in any letter case. Success
     * sets locationBean and textOverlayLatLng on the worker thread, then posts SHOW_CACHE_LOCATION
     * so the map is drawn on the handler's thread. A non-OK response only hides progress, while an
     * exception hides progress and posts UNFIND_ADDRESS.
     */
    private void findLatLngFromPhoneAddress(final String phoneAddress, final String phoneNumber) {
        if (!NetUtil.isNetWorkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "请连接网络", Toast.LENGTH_SHORT).show();
        } else if (uiHandler != null) {
            uiHandler.sendEmptyMessage(SHOW_PROGRESS);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // onDestroy sets uiHandler to null, so this check skips the request and
                        // any posting once the fragment is gone.
                        if (uiHandler != null) {
                            String resJson = HttpUtil.getHttp("http://api.map.baidu.com/geocoder?address=" + phoneAddress + "&output=json&key=YOUR_BAIDU_MAP_KEY&city=%E5%8C%97%E4%BA%AC%E5%B8%82");
                            PhoneAddressBean phoneAddressBean = new Gson().fromJson(resJson, PhoneAddressBean.class);
                            // Progress is hidden before the status check, so it also disappears
                            // when the response is not OK.
                            uiHandler.sendEmptyMessage(HIDE_PROGRESS);
                            if (phoneAddressBean != null && phoneAddressBean.getResult() != null && "OK".equalsIgnoreCase(phoneAddressBean.getStatus())) {
                                phoneAddressBean.getResult().setPhoneNumber(phoneNumber);
                                PhoneAddressBean.ResultBean.LocationBean location = phoneAddressBean.getResult().getLocation();
                                // The geocoded point becomes a LocationHistory with no location
                                // time, so showLocation later shows a blank time.
                                locationBean = new LocationHistory()
                                        .setLatituide(location.getLat())
                                        .setLogituide(location.getLng())
                                        .setUserName(phoneNumber)
                                        .setAddress(phoneAddress);
                                textOverlayLatLng = new LatLng(locationBean.getLatituide(), locationBean.getLogituide());
                                // The address travels as the message's obj and is cast back to
                                // String in handleMessage.
                                uiHandler.sendMessage(uiHandler.obtainMessage(SHOW_CACHE_LOCATION,phoneAddress));
                            }
                        }
                    } catch (Exception e) {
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

    /**
     * Draws the geocoded point, then shows the region text with three fixed substrings removed
     * from it.
     */
    private void showCacheLocation(String address) {
        showLocation();
        String s = address.replace("联通", "").replace("移动", "").replace("电信", "");
        Toast.makeText(getActivity(), "定位到该号码归属地：" + s, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view's own state is saved into the same bundle as the fragment's.
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Called once the map has loaded: the child at index 1 is hidden only when it is an ImageView
     * or ZoomControls, and the built-in zoom buttons are switched off.
     */
    private void mapConfig() {
        final View child = mMapView.getChildAt(1);
        if (child != null
                && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mMapView.showZoomControls(false);
    }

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

    /**
     * Hiding or showing a fragment in a transaction does not call onPause or onResume, so the map
     * is paused and resumed here as well.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mMapView.onPause();
        } else {
            mMapView.onResume();
        }
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    /**
     * If the point is null or either coordinate is exactly 0, it falls back to the coordinates
     * held by CacheInteracter. The map is then centered at zoom 18. The marker, time and address
     * are updated only when locationBean is non-null. Each call adds another overlay, and earlier
     * markers are not removed here.
     */
    private void showLocation() {
        if (uiHandler != null) {
            CacheInteracter interacter = new CacheInteracter(getActivity());
            if (textOverlayLatLng == null || textOverlayLatLng.latitude == 0 || textOverlayLatLng.longitude == 0) {
                textOverlayLatLng = new LatLng(interacter.getLatitude(), interacter.getLongitude());
            }
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(textOverlayLatLng).zoom(18.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            if (locationBean != null) {
                Timestamp locationTime = locationBean.getLocationTime();
                String time = "";
                if (locationTime != null) {
                    // A null timestamp and a timestamp of 0 ms both leave the time blank; any
                    // other value is formatted as yyyy-MM-dd HH:mm.
                    if (locationTime.getTime() == 0) {
                        time = "";
                    } else {
                        time = TimeUtils.convertTime(locationTime.getTime(), "yyyy-MM-dd HH:mm");
                    }
                }
                // 构建Marker图标
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromResource(R.mipmap.ic_location);
                // 构建MarkerOption，用于在地图上添加Marker
                OverlayOptions option = new MarkerOptions().position(textOverlayLatLng).icon(bitmap);
                mBaiduMap.addOverlay(option);
                tvLocationTime.setText("位置时间:" + time);
                tvAddress.setText(locationBean.getAddress());
            }
        }
    }

    /**
     * onBack and onSwitchover forward to the host activity and do nothing once mListener has been
     * cleared in onDestroy.
     */
    public void onBack() {
        if (mListener != null) {
            mListener.onBack();
        }
    }

    public void onSwitchover() {
        if (mListener != null) {
            mListener.onLocationFragmentSwitchover();
        }
    }

    /**
     * The host activity must implement OnFragmentInteractionListener; otherwise attaching throws a
     * RuntimeException that names the context.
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

    /**
     * Unregisters from EventBus, destroys the map and drops queued messages. uiHandler is then set
     * to null so a running geocoding thread skips its remaining posts.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mMapView.onDestroy();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        uiHandler = null;
        mListener = null;
    }

    /**
     * The class is static and holds only a weak reference, so queued messages do not keep the
     * fragment alive. The no-argument Handler constructor binds to the creating thread's Looper,
     * which here is the thread running onCreateView.
     */
    private static class UIHandler extends Handler {
        WeakReference<LocationFragment> weakReference;

        private UIHandler(LocationFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // If the fragment has already been collected, the message is dropped silently.
            LocationFragment fragment = weakReference.get();
            if (fragment != null) {
                switch (msg.what) {
                    case SHOW_PROGRESS:
                        fragment.showProgress(true);
                        break;
                    case HIDE_PROGRESS:
                        fragment.hideProgress();
                        break;
                    case SHOW_CACHE_LOCATION:
                        fragment.showCacheLocation((String)msg.obj);
                        break;
                    case SHOW_UNFIND_DIALOG:
                        fragment.unfindLocationDialog();
                        break;
                    case UNFIND_ADDRESS:
                        T.showShort(fragment.getActivity(), "无法找到该号码归属地！");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Callbacks the host activity must provide; attaching fails without them.
     */
    public interface OnFragmentInteractionListener {
        void onBack();

        void onLocationFragmentSwitchover();
    }
}
