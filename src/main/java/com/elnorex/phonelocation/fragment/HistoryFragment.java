/*
 * Draws one contact's location track on a Baidu map for today, yesterday or the day before, chosen
 * with three tabs. Each tab selection sends a HistoryInterface request for that day. The list of
 * LocationHistory points comes back through EventBus and is drawn as a polyline with start and end
 * markers, centred on the midpoint of those two ends at a zoom level taken from the distance
 * between them. The MapView is driven by the fragment's resume, pause, hidden, save-state and
 * destroy callbacks. The host context must implement OnFragmentInteractionListener, or onAttach
 * throws.
 */
package com.elnorex.phonelocation.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.Gravity;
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

public class HistoryFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener, View.OnClickListener {
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private String phoneNumber;
    private LatLng latLng;
    private TabLayout tabLayout;
    /**
     * Label used in the empty-track toast; the tab listener sets it, and for the third tab it is a
     * fixed word rather than the month-and-day text shown on the tab.
     */
    private String mDay = "今天";

    private OnFragmentInteractionListener mListener;

    /**
     * The arguments are read back in initView; latLng may be null.
     */
    public static HistoryFragment newInstance(String phoneNumber, LatLng latLng) {
        HistoryFragment historyFragment = new HistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber",phoneNumber);
        bundle.putParcelable("latLng",latLng);
        historyFragment.setArguments(bundle);
        return historyFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);

        initView(view);

        return view;
    }



    public void initView(View view) {
        // Registered here and unregistered in onDestroy; historyEvent receives the track lists
        // while the fragment is registered.
        EventBus.getDefault().register(this);
        if(getArguments()!=null){
            phoneNumber = getArguments().getString("phoneNumber");
            latLng = getArguments().getParcelable("latLng");
        }
        mMapView = view.findViewById(R.id.bmapView);
        tabLayout = view.findViewById(R.id.tabLayout);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(false);
        //关闭室内图
        mBaiduMap.setIndoorEnable(false);
        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.setOnMapStatusChangeListener(this);
        // The tab listener is attached only after the three tabs are added, so the automatic
        // selection of the first tab sends no request; today's track is loaded explicitly at the
        // end of this method.
        for (int i = 0; i < 3; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            TextView textView = new TextView(getActivity());
            if (i == 0) {
                textView.setText("今天");
                selectView(textView);
            } else if (1 == i) {
                textView.setText("昨天");
                defaultView(textView);
            } else if (2 == i) {
                textView.setText(TimeUtils.getMonthAndDay(-2));
                defaultView(textView);
            }
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(DensityUtil.dp2px(5));
            textView.setPadding(0, 10, 0, 10);
            tab.setCustomView(textView);
            tabLayout.addTab(tab);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Maps tab position to a day offset for TimeUtils: 0 gives 0, 1 gives -1 and 2
                // gives -2.
                int position = tab.getPosition();
                int day = 0;
                mDay = "今天";
                if (position == 1) {
                    day = -1;
                    mDay = "昨天";
                } else if (position == 2) {
                    day = -2;
                    mDay = "前天";
                }
                TextView selectView = (TextView) tab.getCustomView();
                selectView(selectView);
                getLocationData(TimeUtils.getMonthAndDayTimeFormat(day));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView defaultView = (TextView) tab.getCustomView();
                defaultView(defaultView);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        getLocationData(TimeUtils.getMonthAndDayTimeFormat(0));
    }

    private void selectView(TextView textView) {
        textView.setBackgroundResource(R.drawable.tab_check_background);
        textView.setTextColor(Color.parseColor("#13227A"));
    }

    private void defaultView(TextView textView) {
        textView.setBackgroundResource(R.drawable.tab_default_background);
        textView.setTextColor(Color.parseColor("#ffffff"));
    }

    private void getLocationData(String day) {
        // Without a network only a toast is shown; no request is sent and no progress is shown.
        if (!NetUtil.isNetWorkAvailable(getActivity())) {
            Toast.makeText(context,"请连接网络", Toast.LENGTH_SHORT).show();
        } else {
            showProgress();

            HistoryInterface.history(new QueryLocationHistoryDto().setDay(day)
                    .setOtherUserName(phoneNumber));
        }

    }


    private void showLocation() {
        CacheInteracter interacter = new CacheInteracter(getActivity());
        // A missing position, or one with either coordinate exactly 0, falls back to the cached
        // latitude and longitude before the map is centred at zoom 18.
        if(latLng==null|| latLng.latitude == 0 || latLng.longitude == 0){
            latLng = new LatLng(interacter.getLatitude(), interacter.getLongitude());
        }
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(latLng).zoom(18.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }


    /**
     * 回调接口
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void historyEvent(List<LocationHistory> pagedList) {
        // Progress is hidden even when the list is null, and in that case the map is left
        // unchanged.
        hideProgress();
        if (pagedList != null) {
            showHistory(pagedList);
        }
    }

    private void showHistory(List<LocationHistory> locationHistories) {
        if (locationHistories != null) {
            List<LatLng> latLngs = new ArrayList<>();
            for (LocationHistory history : locationHistories) {
                latLngs.add(new LatLng(history.getLatituide(), history.getLogituide()));
            }
            addLineOption(latLngs);
        }

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView keeps its own state, so the saved bundle is passed on to it.
        mMapView.onSaveInstanceState(outState);
    }

    private void mapConfig() {
        //隐藏百度的LOGO
        View child = mMapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        //放大缩小控件
        mMapView.showZoomControls(false);
    }

    /**
     * 百度地图加载监听回调
     */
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
    public void onHiddenChanged(boolean hidden) {//hidden==true-->隐藏看不见   hidden==false-->显示

        super.onHiddenChanged(hidden);
        if (hidden) {//ture
            // Pausing the map while the fragment is hidden stops it rendering; showing the
            // fragment resumes it.
            mMapView.onPause();

        } else {//false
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
     * 添加路线
     */
    private void addLineOption(List<LatLng> latLngs) {
        // Clearing first removes the previous day's track and markers. With an empty list the map
        // is still cleared and the toast names the day.
        mBaiduMap.clear();
        if (latLngs != null && latLngs.size() != 0) {
            // A failure while building the polyline is only logged, and the start and end markers
            // are still added; with a single point both markers sit at the same position.
            try {
                OverlayOptions ooPolyline = new PolylineOptions().width(13).color(getResources().getColor(R.color.colorPrimaryDark)).points(latLngs);
                Polyline mPolyline = (Polyline) mBaiduMap.addOverlay(ooPolyline);
                mPolyline.setZIndex(3);
            } catch (Exception e) {
                e.printStackTrace();
            }

            LatLng startLatLng = latLngs.get(0);
            //添加起点
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_start);
            OverlayOptions option = new MarkerOptions()
                    .position(startLatLng)
                    .icon(bitmap).zIndex(8)
                    .draggable(true);
            //添加终点
            LatLng endLng = latLngs.get(latLngs.size() - 1);
            BitmapDescriptor bitmap1 = BitmapDescriptorFactory.fromResource(R.mipmap.ic_end);
            OverlayOptions option1 = new MarkerOptions()
                    .position(endLng)
                    .icon(bitmap1).zIndex(8)
                    .draggable(true);

            mBaiduMap.addOverlay(option);
            mBaiduMap.addOverlay(option1);
            //居中显示
            double midlat = (startLatLng.latitude + endLng.latitude) / 2;
            double midlon = (startLatLng.longitude + endLng.longitude) / 2;
            LatLng point = new LatLng(midlat, midlon);
            //缩放级别
            int[] zoomLevel = {2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000, 10000, 5000, 2000, 1000, 500, 100, 50, 20, 0};
            int distance = (int)DistanceUtil.getDistance(startLatLng, endLng);
            int i = 0;
            for(;i < zoomLevel.length; i++){
                if(zoomLevel[i] < distance){
                    break;
                }
            }
            float zoom = 3 +i;
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(point, zoom);
            mBaiduMap.animateMapStatus(u);

        } else {
            Toast.makeText(context,"没有找到"+mDay+"历史轨迹记录",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fragment界面切换
     */
    public void onSwitchover() {
        // Forwards the switch to the host activity, and does nothing after onDestroy has cleared
        // mListener.
        if (mListener != null) {
            mListener.onHistoryFragmentSwitchover();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast is checked so that a wrongly hosted fragment fails at attach time, before any
        // switch is requested.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mListener = null;
        // The MapView is destroyed last, after event delivery has stopped and the listener has
        // been cleared.
        mMapView.onDestroy();
    }

    /**
     * Fragment接口
     */
    public interface OnFragmentInteractionListener {
        void onHistoryFragmentSwitchover();
    }
}
