/*
 * Shows a map centred on the device's position, with a paged grid of followed users below it and
 * actions to add, share or locate a user. Requests go out through FriendInterface and
 * LocationInterface, and their replies come back as EventBus events handled on the main thread.
 * The pageIndex and LOAD_TYPE fields are set before each list request and read again when the
 * reply arrives. EventBus registration in onCreateView must come before the first refresh, and it
 * is undone in onDestroy. The location client reports a fix about every 10 seconds, and each fix
 * recentres the map and redraws the single marker.
 */
package com.elnorex.phonelocation.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.ExperienceActivity;
import com.elnorex.phonelocation.activity.InterfaceManager.FriendInterface;
import com.elnorex.phonelocation.activity.InterfaceManager.LocationInterface;
import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.adapter.FriendHeaderAdapter;
import com.elnorex.phonelocation.bean.SimulationExperienceDataUtil;
import com.elnorex.phonelocation.bean.eventbus.PayResultEvent;
import com.elnorex.phonelocation.bean.eventbus.ProcessRequestFriendEvent;
import com.elnorex.phonelocation.bean.eventbus.RequestFriendEvent;
import com.elnorex.phonelocation.bean.eventbus.RequestLocationEvent;
import com.elnorex.phonelocation.dialog.AddAttentionDialog;
import com.elnorex.phonelocation.dialog.DialogTextViewBuilder;
import com.elnorex.phonelocation.interacter.CacheInteracter;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AttentionPagedList;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.IsUserLocationSharedDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;
import com.elnorex.phonelocation.util.AppPhoneMgr;
import com.elnorex.phonelocation.util.AppValidationMgr;
import com.elnorex.phonelocation.util.PublicUtil;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.elnorex.phonelocation.util.T;
import com.elnorex.phonelocation.util.ZxingUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class AttentionFragment extends BaseFragment implements
        BDLocationListener, OnRefreshListener, OnLoadMoreListener, FriendHeaderAdapter.FriendListener, AddAttentionDialog.AddListener {
    /**
     * Request code for PayActivity when it is started from openAddFriend; onActivityResult matches
     * it so the add flow resumes after the payment returns.
     */
    private static final int REQUEST_PAY_ADD_FRIEND = 2005;

    private TextureMapView mMapView = null;
    private RecyclerView recyclerView;
    private SmartRefreshLayout swipeToLoadLayout;
    private FriendHeaderAdapter adapter;
    private BaiduMap mBaiduMap;

    /**
     * Zero-based page of the followed-user list that was last requested. refresh resets it to 0,
     * onLoadMore increments it before the request, and a load-more reply with null content
     * decrements it again.
     */
    private int pageIndex = 0;//当前页

    private int REFRESH = 0;
    private int LOADMORE = 1;
    /**
     * Read when the page event arrives, so it decides whether the reply replaces the list
     * (REFRESH) or is appended to it (LOADMORE).
     */
    private int LOAD_TYPE = REFRESH;//默认为刷新

    private LocationClient mLocClient;
    private View llExperienceRoot;
    /**
     * Position last drawn on the map; it may come from the live fix or from the cached coordinates
     * held by interacter.
     */
    private LatLng textOverlayLatLng;
    private CacheInteracter interacter;
    private LocationClientOption option;
    private LinearLayout ll_content;
    private BottomSheetBehavior mBehavior;
    private AddAttentionDialog addAttentionDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registered before the first request is sent by setShowFriend, so the page reply has a
        // subscriber.
        EventBus.getDefault().register(this);
        View contentView = inflater.inflate(R.layout.fragment_attention, container, false);
        initView(contentView);
        initRecyclerView();
        initMapConfig();
        // Runs last because it sends a request whose reply uses swipeToLoadLayout and adapter,
        // which are set up in the calls above.
        setShowFriend();
        return contentView;
    }

    /**
     * Nothing is returned here; the page arrives later in attentionEventBus, which hides the
     * progress indicator shown here.
     */
    private void getData() {
        showProgress();
        FriendInterface.attentionList(new FriendListDto().setPageIndex(pageIndex));
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Example: after page 0 the index becomes 1; if page 1 comes back with null content,
        // attentionEventBus sets it back to 0, so the next load-more asks for page 1 again.
        LOAD_TYPE = LOADMORE;
        pageIndex++;
        getData();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void refreshFriend(RequestFriendEvent requestFriendEvent) {
        setShowFriend();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        refresh();
    }

    private void refresh() {
        LOAD_TYPE = REFRESH;
        pageIndex = 0;
        getData();
    }

    /**
     * Called after creation, when the fragment is shown again, on friend request events and after
     * a successful payment; each call reloads from page 0.
     */
    private void setShowFriend() {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void processRequestFriendEvent(ProcessRequestFriendEvent processRequestFriendEvent) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void attentionEventBus(AttentionPagedList<UserVO> pagedList) {
        hideProgress();
        // Load-more stays enabled only while later pages exist. With 3 total pages, pageIndex 0
        // and 1 keep it on and pageIndex 2 turns it off; with 0 total pages it is off.
        swipeToLoadLayout.setEnableLoadMore(pageIndex < pagedList.getTotalPages() - 1);
        if (LOAD_TYPE == REFRESH) {
            List<UserVO> userVOS;
            if (pagedList.getContent() != null) {
                userVOS = pagedList.getContent();
            } else {
                userVOS = new ArrayList<>();
            }
            // A blank UserVO is put at position 0 ahead of the real users, so after a refresh the
            // adapter list is always one entry longer than the page. With null content the list
            // holds only this entry.
            userVOS.add(0, new UserVO());
            adapter.setDatas(userVOS);
            swipeToLoadLayout.finishRefresh();
        } else {
            swipeToLoadLayout.finishLoadMore();
            if (pagedList.getContent() == null) {
                // Undoes the increment made in onLoadMore, so the same page is requested next
                // time.
                pageIndex--;
            } else {
                // The users are appended to the adapter's own list and only the new range is
                // notified. Example: 11 rows plus 10 new users gives startPos 11 and a count of
                // 10.
                int startPos = adapter.getDatas().size();
                adapter.getDatas().addAll(pagedList.getContent());
                int endPos = adapter.getDatas().size();
                adapter.notifyItemRangeInserted(startPos, endPos - startPos);
            }
        }
    }

    @Override
    public void onFriend(String phone, String name, String mPhone, long friendShipId) {
        requestGetShareApi(phone, () -> locationFriend(phone));
    }

    private void requestGetShareApi(String friendPhone, FriendFragment.AllowGetLocation allowGetLocation) {
        showProgress();
        // The network call runs on a plain thread. Its result is posted back through
        // runOnUiThreadIfAdded, so the UI is touched only while the fragment is still attached.
        new Thread(() -> {
            DataResponse<Boolean> dataResponse = HttpUtils.getInstance().getService(CommonApiService.class).isUserLocationShared(new IsUserLocationSharedDto(friendPhone));
            runOnUiThreadIfAdded(() -> {
                hideProgress();
                // Four outcomes: a null response gives a retry toast, a failed response shows the
                // server message, true runs the callback, and false shows a dialog saying sharing
                // is closed.
                if (dataResponse == null) {
                    T.show(context, "请求失败，请重试");
                } else if (!dataResponse.success()) {
                    T.show(context, dataResponse.getMessage());
                } else if (dataResponse.getData()) {
                    allowGetLocation.allow();
                } else {
                    new DialogTextViewBuilder.Builder(context,
                            "温馨提示",
                            "对方已关闭开放位置",
                            "知道了")
                            .build(false);
                }
            });
        }).start();
    }

    /**
     * Only the confirm button sends the location request; its outcome comes back as a
     * RequestLocationEvent.
     */
    private void locationFriend(String phone) {
        new DialogTextViewBuilder.Builder(context,
                "温馨提示",
                "查看好友位置需征求对方同意才能查看，是否发送请求信息",
                "发送")
                .twoButton("取消")
                .isCancelable()
                .listener(new DialogTextViewBuilder.ListenerRealize() {
                    @Override
                    public void oneClick() {
                        LocationInterface.requestGetLocation(phone, 0);
                    }
                })
                .build(false);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestLocationEvent(RequestLocationEvent requestLocationEvent) {
        if (requestLocationEvent.success()) {
            T.show(context, "已发送请求");
        } else {
            T.show(context, requestLocationEvent.getMessage(), Toast.LENGTH_SHORT);
        }
    }


    @Override
    public void onAdd() {
        addFriendTip();
    }

    /**
     * The login config flag dw_show_addfriend_tip decides whether an explanatory dialog comes
     * before the add flow. When the flag is absent it defaults to false and the flow opens
     * directly.
     */
    private void addFriendTip() {
        final boolean isShowAddFriendTip = CacheUtils.getLoginData().getConfigBoolean("dw_show_addfriend_tip", false);
        if (isShowAddFriendTip) {
            new DialogTextViewBuilder.Builder(context,
                    "温馨提示",
                    "申请添加对方为好友，对方同意后您将获取对方的地理位置、轨迹等信息，用户守护和共享位置。",
                    "确定")
                    .twoButton("取消")
                    .listener(new DialogTextViewBuilder.ListenerRealize() {
                        @Override
                        public void oneClick() {
                            openAddFriend();
                        }
                    })
                    .build(false);
        } else {
            openAddFriend();
        }
    }

    /**
     * Users who are not VIP are sent to PayActivity for a result. A RESULT_OK return re-enters
     * addFriendTip, so the tip may appear again before the dialog opens.
     */
    private void openAddFriend() {
        if (!AppValidationMgr.isVIP()) {//如果不是会员，弹出付款框
            Intent intent = new Intent(context, PayActivity.class);
            startActivityForResult(intent, REQUEST_PAY_ADD_FRIEND);
            return;
        }
        // Kept in a field because requestFriend updates and dismisses this dialog when the server
        // replies.
        addAttentionDialog = new AddAttentionDialog(context);
        addAttentionDialog.setListener(this)
                .show();
    }

    @Override
    public void onAddAttention(String phone, String name) {
        if (!AppValidationMgr.isVIP()) {//如果不是会员，弹出付款框
            Intent intent = new Intent(context, PayActivity.class);
            startActivity(intent);
            return;
        }
        // The reply arrives as an ApiResponse event in requestFriend.
        FriendInterface.requestFriend(new RequestFriendDto().setOtherUserName(phone).setFriendRemark(name));
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void payResultEvent(PayResultEvent payResultEvent) {
        if (payResultEvent != null) {
            if (payResultEvent.isSuccess()) {
                setShowFriend();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriend(ApiResponse response) {
        // The per-user preference key is set to true on every reply, whatever its outcome.
        SharePreferenceUtils.put("IS_FIRST_FREE_ADD_FRIEND" + CacheUtils.getLoginData().getUserName(), true);
        // Code 101 shows the hint inside the dialog and leaves the dialog open. Any other code
        // hides the hint and shows a toast, and the dialog is dismissed only on success.
        if (response.getCode() == 101) {
            addAttentionDialog.setNotInstallHintShow(true);
        } else {
            addAttentionDialog.setNotInstallHintShow(false);
            Toast.makeText(context, response.success() ? "成功" : response.getMessage(), Toast.LENGTH_LONG).show();
            if (response.success()) {
                addAttentionDialog.dismiss();
            }
        }
    }

    @Override
    public void onShare() {
        String result = CacheUtils.getLoginData().getConfig("app_download_url", "");
        if (result == null || result.trim().equals("")) {
            result = PublicUtil.getAppName();
        }
        showProgress();
        String finalResult = result;
        new Thread(() -> {
            // The QR bitmap is 400x400, black on white, built off the UI thread.
            Bitmap QRCodeBitmap = ZxingUtils.createQRCodeBitmap(finalResult, 400, 400, "UTF-8",
                    "H", "1", Color.BLACK, Color.WHITE);
            runOnUiThreadIfAdded(new Runnable() {
                @Override
                public void run() {
                    if (QRCodeBitmap != null) {
                        AppPhoneMgr.shareImg(context, "分享应用", QRCodeBitmap);
                    } else {
                        AppPhoneMgr.shareText(context, "分享应用", finalResult);
                    }
                    // The progress indicator is hidden after either kind of share has been
                    // started.
                    hideProgress();
                }
            });
        }).start();
    }

    private void initRecyclerView() {
        // The adapter gets this fragment as its FriendListener, so taps in the grid reach
        // onFriend, onAdd and onShare.
        adapter = new FriendHeaderAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // Lays the users out in five columns.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null && mMapView != null) {
            //当前定位
            showLocation(location);
        }
    }

    private void showLocation(BDLocation bdLocation) {
        textOverlayLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        // A latitude or longitude of exactly 0 or Double.MIN_VALUE is treated as no usable fix.
        // The cached coordinates from interacter are used instead, and nothing is drawn if either
        // of those is 0.
        if (textOverlayLatLng == null || textOverlayLatLng.latitude == 0
                || textOverlayLatLng.longitude == 0
                || textOverlayLatLng.latitude == Double.MIN_VALUE
                || textOverlayLatLng.longitude == Double.MIN_VALUE) {
            if (interacter.getLatitude() == 0 || interacter.getLongitude() == 0) {
                return;
            }
            textOverlayLatLng = new LatLng(interacter.getLatitude(), interacter.getLongitude());
        }
        MapStatus.Builder builder = new MapStatus.Builder();
        // Centres on the chosen point at zoom level 18.
        builder.target(textOverlayLatLng).zoom(18.0f);//设置缩放中心点；缩放比例；
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.mipmap.ic_location);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions()
                .position(textOverlayLatLng)
                .icon(bitmap);

        // Clearing removes every overlay, so after each fix the map holds exactly one marker.
        mBaiduMap.clear();

        //在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mMapView.onPause();
        } else {
            mMapView.onResume();
            setShowFriend();
        }
    }

    /**
     * Needs mMapView and mBaiduMap from initView. The scan span of 10000 ms makes the client
     * report a fix about every 10 seconds, and the bd09ll coordinate type is the one the map
     * expects.
     */
    public void initMapConfig() {
        mLocClient = new LocationClient(context.getApplicationContext());
        mapConfig();
        option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//高精度
        option.setCoorType("bd09ll");
        option.setOpenGps(true);
        option.setScanSpan(10000);
        option.setIsNeedAltitude(true);
        option.setIsNeedAddress(true);
        option.setLocationNotify(true);
        mLocClient.setLocOption(option);
        // The listener and options are set before start, so the first fix already reaches
        // onReceiveLocation.
        mLocClient.registerLocationListener(this);
        MyLocationConfiguration config = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, null, 0xAAFFFF88,
                0xAA00FF00);
        mBaiduMap.setMyLocationConfiguration(config);
        mLocClient.start();
    }

    public void initView(View contentView) {
        // This cache supplies the fallback coordinates used in showLocation.
        interacter = new CacheInteracter(context);
        llExperienceRoot = contentView.findViewById(R.id.llExperienceRoot);
        contentView.findViewById(R.id.llExperience).setOnClickListener(this);
        contentView.findViewById(R.id.llAddFriend).setOnClickListener(this);
        ll_content = contentView.findViewById(R.id.ll_content);
        mBehavior = BottomSheetBehavior.from(ll_content);
        // The cancel view collapses the bottom sheet rather than hiding it.
        contentView.findViewById(R.id.cancel_View).setOnClickListener(view -> showBottomSheetBehavior(false));
        swipeToLoadLayout = contentView.findViewById(R.id.swipeToLoadLayout);
        recyclerView = contentView.findViewById(R.id.recycler);
        mMapView = contentView.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setIndoorEnable(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llAddFriend:
                onAdd();
                break;
            case R.id.llExperience:
                // Opens ExperienceActivity with fixed sample data from
                // SimulationExperienceDataUtil.
                ExperienceActivity.startIntent(context, "158****8888", SimulationExperienceDataUtil.oneAddress,
                        SimulationExperienceDataUtil.getOneData());
                break;
        }
    }

    public void showBottomSheetBehavior(boolean isShow) {
        int status;
        if (isShow) {
            status = BottomSheetBehavior.STATE_EXPANDED;
        } else {
            status = BottomSheetBehavior.STATE_COLLAPSED;
        }
        // true expands the bottom sheet and false collapses it.
        mBehavior.setState(status);
    }

    /**
     * 屏蔽部分地图控件
     */
    private void mapConfig() {
        // Hides the map view's child at index 1 if it is an ImageView or ZoomControls. onResume
        // runs this again after the map view resumes.
        View child = mMapView.getChildAt(1);
        if (child != null &&
                (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mMapView.showZoomControls(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the PayActivity started by openAddFriend resumes the flow;
        // the start in onAddAttention uses no request code.
        if (requestCode == REQUEST_PAY_ADD_FRIEND && resultCode == Activity.RESULT_OK) {
            addFriendTip();
            return;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view save its own state along with the fragment's.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        // The map view is resumed before the hidden controls are reapplied.
        mMapView.onResume();
        mapConfig();
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregistered first, so no more events are delivered while the location client and map
        // are torn down.
        EventBus.getDefault().unregister(this);
        // The client scans until stopped; null while location was never set up.
        if (mLocClient != null) {
            mLocClient.stop();
        }
        mMapView.onDestroy();
        super.onDestroy();
    }

}
