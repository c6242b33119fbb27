/*
 * Shows two tabbed message lists, incoming SOS alerts and pending friend (follow) requests, and
 * lets the user open an alert's location or answer a request. Requests are sent through
 * SosInterface and FriendInterface, and their results come back as EventBus events that the
 * subscriber methods handle on the main thread. For that reason the fragment registers with
 * EventBus in onCreateView and unregisters in onDestroy. The friend-request list is paged.
 * pageIndex and LOAD_TYPE are set before each request and read again when the result event
 * arrives, so they are shared state between the caller and the handler. Answering a request, or a
 * successful friend response, reloads the list from page 0.
 */
package com.elnorex.phonelocation.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.InterfaceManager.FriendInterface;
import com.elnorex.phonelocation.activity.InterfaceManager.SosInterface;
import com.elnorex.phonelocation.activity.LocationActivity;
import com.elnorex.phonelocation.adapter.FriendRequestMessageAdapter;
import com.elnorex.phonelocation.adapter.SosMessageAdapter;
import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.bean.eventbus.MessageGetRequestAddFriendListEvent;
import com.elnorex.phonelocation.bean.eventbus.ProcessRequestFriendEvent;
import com.elnorex.phonelocation.bean.eventbus.PushRequestSosListEvent;
import com.elnorex.phonelocation.bean.eventbus.SosListEvent;
import com.elnorex.phonelocation.dialog.HintDialog;
import com.elnorex.phonelocation.net.net.ApiRequestFriendResponse;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendTwoWayDto;
import com.elnorex.phonelocation.net.net.common.dto.ReceivedSosListDto;
import com.elnorex.phonelocation.net.net.common.vo.SosInfoVO;
import com.elnorex.phonelocation.util.NetUtil;
import com.elnorex.phonelocation.util.T;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the pull-to-refresh and load-more listener for the friend-request list, and as the click
 * listener for both adapters.
 */
public class MessageFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener
        , FriendRequestMessageAdapter.MessageAdapterListener, SosMessageAdapter.SosMessageAdapterListener {

    private TextView tvSosMessage, tvFriendRequestMessage;
    private RecyclerView recyclerViewSos, recyclerViewFriendRequest;
    private View tvNotSosDataHint, tvNotFriendRequestDataHint;
    private SmartRefreshLayout swipeToLoadLayout;
    private FriendRequestMessageAdapter friendRequestMessageAdapter;
    private SosMessageAdapter sosMessageAdapter;
    /**
     * Tracks which tab is visible. It starts true, so the SOS tab is the default, and the
     * empty-list hints are shown only for the visible tab.
     */
    private boolean isSosPage = true;
    /**
     * Zero-based page of friend requests. onLoadMore increments it, refreshData resets it, and a
     * failed load steps it back.
     */
    private int pageIndex = 0;
    /**
     * REFRESH and LOADMORE are the two values LOAD_TYPE takes. The result handler uses them to
     * decide whether to clear addFriendList before appending.
     */
    private int REFRESH = 0;
    private int LOADMORE = 1;
    private int LOAD_TYPE = REFRESH;
    /**
     * Accumulates friend requests across pages and is handed whole to the adapter on every result.
     */
    private List<JPushBean> addFriendList = new ArrayList<>();



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration happens before the first requests go out, so the result subscribers are in
        // place when responses are posted.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        initView(view);
        initRecyclerView();
        // Both lists are loaded at creation, whichever tab is shown.
        requestSosList();
        requestGetAddFriendList();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again, both lists reload, and the friend list
        // restarts from page 0.
        if (!hidden) {
            requestSosList();
            refreshData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void pushRefreshSosList(PushRequestSosListEvent event) {
        requestSosList();
    }

    //请求SOS列表
    private void requestSosList() {
        // With no network, the helper has already shown a toast, so the method returns without
        // showing progress.
        if (!isNetWorkAvailable()) {
            return;
        }
        tvNotSosDataHint.setVisibility(View.GONE);
        showProgress();
        // The result arrives as a SosListEvent and is handled by getSosListEvent.
        SosInterface.getSosList(new ReceivedSosListDto());
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void getSosListEvent(SosListEvent sosListEvent) {
        hideProgress();
        List<SosInfoVO> sosList = sosListEvent.getjPushBeanList();
        // A null list means the request failed. The adapter keeps whatever it showed before.
        if (sosList == null) {
            T.showShort(context, "请求失败，请重试");
            return;
        }

        // An empty result still goes to the adapter so old alerts are cleared. The hint appears
        // only on the SOS tab, and switchPage recomputes it later.
        if (sosList.size() == 0) {
            if (isSosPage) {
                tvNotSosDataHint.setVisibility(View.VISIBLE);
            }
            sosMessageAdapter.setDatas(sosList);
            return;
        }
        tvNotSosDataHint.setVisibility(View.GONE);
        sosMessageAdapter.setDatas(sosList);
    }

    /*
     * 点击查看SOS信息
     * */
    @Override
    public void onSosMessageClick(SosInfoVO sosInfoVO) {
        LocationActivity.startIntent(getActivity(),sosInfoVO.getUserName(),sosInfoVO.getUserName(),
                sosInfoVO.getUserName(),-1L);
    }

    private void switchPage(boolean isSos) {
        // Tapping the tab that is already selected does nothing.
        if (isSosPage == isSos) {
            return;
        }
        isSosPage = isSos;
        tvSosMessage.setBackgroundResource(isSosPage ? R.drawable.oval_blue_click_background : R.drawable.oval_null);
        tvSosMessage.setTextColor(getResources().getColor(isSosPage ? R.color.ad_prefix_white : R.color.colorPrimary));
        recyclerViewSos.setVisibility(isSosPage ? View.VISIBLE : View.GONE);

        tvFriendRequestMessage.setBackgroundResource(!isSosPage ? R.drawable.oval_blue_click_background : R.drawable.oval_null);
        tvFriendRequestMessage.setTextColor(getResources().getColor(isSosPage ? R.color.colorPrimary : R.color.ad_prefix_white));

        recyclerViewFriendRequest.setVisibility(isSosPage ? View.GONE : View.VISIBLE);
        // Both hints are hidden first, then only the newly selected tab's hint is recomputed from
        // its adapter's current data.
        tvNotSosDataHint.setVisibility(View.GONE);
        tvNotFriendRequestDataHint.setVisibility(View.GONE);
        if (isSosPage) {
            tvNotSosDataHint.setVisibility((sosMessageAdapter.getDatas() == null || sosMessageAdapter.getDatas().size() == 0) ? View.VISIBLE : View.GONE);
        } else {
            tvNotFriendRequestDataHint.setVisibility((friendRequestMessageAdapter.getDatas() == null || friendRequestMessageAdapter.getDatas().size() == 0) ? View.VISIBLE : View.GONE);
        }
    }

    private void requestGetAddFriendList() {
        tvNotFriendRequestDataHint.setVisibility(View.GONE);
        showProgress();
        // The result arrives as a MessageGetRequestAddFriendListEvent and is handled by
        // requestListEvent.
        FriendInterface.messageRequestGetAddFriendList(new FriendListDto().setPageIndex(pageIndex));
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        if (!isNetWorkAvailable()) {
            return;
        }
        // The mode is set before the request so the handler appends rather than replaces. For
        // example, pageIndex 0 becomes 1 here.
        LOAD_TYPE = LOADMORE;
        pageIndex++;
        requestGetAddFriendList();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        refreshData();
    }

    private void refreshData() {
        if (!isNetWorkAvailable()) {
            return;
        }
        // Refresh starts again from the first page, and the handler will clear the accumulated
        // list.
        LOAD_TYPE = REFRESH;
        pageIndex = 0;
        requestGetAddFriendList();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestListEvent(MessageGetRequestAddFriendListEvent requestListEvent) {
        hideProgress();
        // Both indicators are stopped, because the handler cannot tell whether a pull-down or a
        // load-more started the request.
        swipeToLoadLayout.finishRefresh();
        swipeToLoadLayout.finishLoadMore();
        List<JPushBean> jPushBeans = requestListEvent.getjPushBeanList();
        if (jPushBeans == null) {
            T.showShort(context, "请求失败，请重试");
            // Undoes the increment from onLoadMore, so the next load-more asks for the same page
            // again. For example, a failed request for page 2 returns pageIndex to 1. At page 0
            // there is nothing to undo.
            if (pageIndex != 0) {
                pageIndex--;
            }
        } else {
            if (LOAD_TYPE == REFRESH) {
                addFriendList.clear();
            }
            // Load-more stays enabled only while pages remain. With totalPage 3, pageIndex 1 gives
            // 1 < 2 (enabled) and pageIndex 2 gives 2 < 2 (disabled). A totalPage of 0 also
            // disables it.
            swipeToLoadLayout.setEnableLoadMore(pageIndex < requestListEvent.getTotalPage() - 1);
            addFriendList.addAll(jPushBeans);
            friendRequestMessageAdapter.setDatas(addFriendList);

            // The hint appears only when the first page comes back empty and the friend tab is
            // showing. An empty later page leaves the earlier items visible.
            tvNotFriendRequestDataHint.setVisibility(jPushBeans.size() == 0 && pageIndex == 0 && !isSosPage
                    ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onRequest(final JPushBean jPushBean) {
        // The dialog cannot be dismissed by cancelling, so the user must choose. Confirm accepts
        // and cancel declines, each sent with the request's id.
        new HintDialog(context, "请求添加关注", jPushBean.getUserName() + "正在请求关注你", "同意被关注后，对方能看到你的定位和轨迹信息", "同意"
                , "不同意").setCancelables(false).setClickDismiss(true).setListener(new HintDialog.HintDialogListener() {
            @Override
            public void onConfirm(HintDialog hintDialog) {
                FriendInterface.processRequestTwoWay(new ProcessRequestFriendTwoWayDto(jPushBean.getId(), true, ""));
            }

            @Override
            public void onCancel(HintDialog hintDialog) {
                FriendInterface.processRequestTwoWay(new ProcessRequestFriendTwoWayDto(jPushBean.getId(), false, ""));
            }

            @Override
            public void onClear(HintDialog hintDialog) {

            }
        }).show();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriendResult(ApiRequestFriendResponse apiRequestFriendResponse) {
        // A code of 0 counts as success and reloads the list from page 0. Any other code shows the
        // server's message.
        if (apiRequestFriendResponse.getCode() == 0) {
            refreshData();
        } else {
            T.showShort(context, apiRequestFriendResponse.getMessage());
        }

    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestTwoWayFriendResult(ProcessRequestFriendEvent processRequestFriendEvent) {
        //请求添加结果
        refreshData();
    }

    private boolean isNetWorkAvailable() {
        // The toast is shown here, so callers only need to return on false.
        boolean isAvailable = NetUtil.isNetWorkAvailable(context);
        if (!isAvailable) {
            T.showShort(context, "请连接网络");
        }
        return isAvailable;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tvSosMessage:
                switchPage(true);
                break;
            case R.id.tvFriendRequestMessage:
                switchPage(false);
                break;
        }
    }

    public void initView(View view) {
        tvSosMessage = view.findViewById(R.id.tvSosMessage);
        recyclerViewSos = view.findViewById(R.id.recyclerSos);
        tvNotSosDataHint = view.findViewById(R.id.tvNotSosDataHint);

        tvFriendRequestMessage = view.findViewById(R.id.tvFriendRequestMessage);
        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);
        recyclerViewFriendRequest = view.findViewById(R.id.recyclerFriendRequest);
        tvNotFriendRequestDataHint = view.findViewById(R.id.tvNotFriendRequestDataHint);

        tvSosMessage.setOnClickListener(this);
        tvFriendRequestMessage.setOnClickListener(this);
    }

    private void initRecyclerView() {
        sosMessageAdapter = new SosMessageAdapter(context,this);
        recyclerViewSos.setAdapter(sosMessageAdapter);
        recyclerViewSos.setLayoutManager(new LinearLayoutManager(context, OrientationHelper.VERTICAL, false));

        friendRequestMessageAdapter = new FriendRequestMessageAdapter(context, this);
        recyclerViewFriendRequest.setAdapter(friendRequestMessageAdapter);
        recyclerViewFriendRequest.setLayoutManager(new LinearLayoutManager(context, OrientationHelper.VERTICAL, false));

        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }
}
