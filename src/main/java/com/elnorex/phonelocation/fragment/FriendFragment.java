/*
 * Shows the signed-in user's friends as a paged list with pull-to-refresh and load-more, and
 * starts the flows for adding a friend and asking a friend to share their location. Requests go
 * out through FriendInterface and LocationInterface, and the answers come back as EventBus events
 * that the @Subscribe methods handle on the main thread. pageIndex and LOAD_TYPE are set before
 * each list request and read when the PagedList arrives, which decides whether the page replaces
 * the list or is appended to it. Adding a friend and the location query both need VIP status;
 * other users go to PayActivity first, and onActivityResult resumes the step on RESULT_OK.
 */
package com.elnorex.phonelocation.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.AddFriendActivity;
import com.elnorex.phonelocation.activity.InterfaceManager.FriendInterface;
import com.elnorex.phonelocation.activity.InterfaceManager.LocationInterface;
import com.elnorex.phonelocation.activity.LocationActivity;
import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.adapter.FriendAdapter;
import com.elnorex.phonelocation.bean.eventbus.RequestFriendEvent;
import com.elnorex.phonelocation.bean.eventbus.RequestLocationEvent;
import com.elnorex.phonelocation.dialog.AddFriendDialog;
import com.elnorex.phonelocation.dialog.DialogAddFriendTip;
import com.elnorex.phonelocation.dialog.DialogTextViewBuilder;
import com.elnorex.phonelocation.net.net.ApiQueryIsFriendResponse;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.IsUserLocationSharedDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;
import com.elnorex.phonelocation.util.AppValidationMgr;
import com.elnorex.phonelocation.util.T;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Subscriber methods are dispatched by EventBus according to their parameter type, so the two
 * requestFriend overloads receive different events.
 */
public class FriendFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener, AddFriendDialog.AddListener {

    private RecyclerView recycler;
    private FriendAdapter adapter;
    private SmartRefreshLayout swipeToLoadLayout;
    /**
     * Zero-based index of the page most recently requested; onLoadMore raises it and refresh
     * resets it.
     */
    private int pageIndex = 0;
    private int REFRESH = 0;
    private int LOADMORE = 1;
    /**
     * Written before each request and read in friendEventBus, so it must match the request that
     * produced the incoming page.
     */
    private int LOAD_TYPE = REFRESH;
    private LinearLayout addContainer;
    private String mPhoneNumber;
    private EditText etPhone;
    private AddFriendDialog addFriendDialog;

    /**
     * The two request codes tell onActivityResult which flow to resume after PayActivity returns.
     */
    private static final int REQUEST_PAY = 2003;
    private static final int REQUEST_PAY_ADD_FRIEND = 2005;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend, container, false);
        // Registered with the first view and unregistered in onDestroy, so events keep arriving
        // while the fragment exists even without a view, and a new view doesn't register again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setHasOptionsMenu(true);
        initView(view);
        getData();
        return view;
    }

    public void initView(View view) {
        recycler = view.findViewById(R.id.recycler);
        addContainer = view.findViewById(R.id.addContainer);
        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);
        etPhone = view.findViewById(R.id.etPhone);
        view.findViewById(R.id.addFriend).setOnClickListener(this);
        adapter = new FriendAdapter(context);
        // A tap on a friend first checks whether that friend shares their location, and only then
        // shows the confirm dialog that sends the request.
        adapter.setListener((phone, name) -> requestGetShareApi(phone, () -> locationFriend(phone)));
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
    }

    /**
     * Sends the location request only when the user presses the confirm button; cancelling sends
     * nothing.
     */
    private void locationFriend(String phone) {
        new DialogTextViewBuilder.Builder(context, "温馨提示", "查看好友位置需征求对方同意才能查看，是否发送请求信息", "发送")
                .twoButton("取消")
                .isCancelable()
                .listener(new DialogTextViewBuilder.ListenerRealize() {
                    @Override
                    public void oneClick() {
                        LocationInterface.requestGetLocation(phone, 0);
                    }
                }).build(false);
    }

    interface AllowGetLocation {
        void allow();
    }

    /**
     * Runs the blocking sharing query on a new thread and handles the answer on the UI thread. A
     * null response gives a retry toast, a failed one shows the server message, true runs the
     * callback, and false shows a dialog that the friend has turned sharing off. Progress is
     * hidden in all four cases.
     */
    private void requestGetShareApi(String phone, AllowGetLocation allowGetLocation) {
        showProgress();
        new Thread(() -> {
            DataResponse<Boolean> dataResponse = HttpUtils.getInstance().getService(CommonApiService.class).isUserLocationShared(new IsUserLocationSharedDto(phone));
            runOnUiThreadIfAdded(() -> {
                hideProgress();
                if (dataResponse == null) {
                    T.show(context, "请求失败，请重试");
                } else if (!dataResponse.success()) {
                    T.show(context, dataResponse.getMessage());
                } else {
                    if (dataResponse.getData()) {
                        allowGetLocation.allow();
                    } else {
                        new DialogTextViewBuilder.Builder(context, "无法查询数据", "对方已关闭定位和运动轨迹分享", "知道了")
                                .build(false);
                    }
                }
            });
        }).start();
    }

    /**
     * 接收定位请求的发送结果
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestLocationEvent(RequestLocationEvent requestLocationEvent) {
        if (requestLocationEvent.success()) {
            T.show(context, "已发送请求");
        } else {
            T.show(context, requestLocationEvent.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * The page arrives later in friendEventBus, which also hides the progress shown here.
     */
    private void getData() {
        showProgress();
        FriendInterface.friendList(new FriendListDto().setPageIndex(pageIndex));
    }

    public void refresh() {
        LOAD_TYPE = REFRESH;
        // Restarts at the first page; friendEventBus then replaces the adapter's data instead of
        // appending to it.
        pageIndex = 0;
        getData();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        LOAD_TYPE = LOADMORE;
        // Raised before the request, so a list showing page 0 asks for page 1.
        pageIndex++;
        getData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        refresh();
    }

    private void openAddFriend() {
        // Non-VIP users pay first; on RESULT_OK for REQUEST_PAY_ADD_FRIEND this method runs again
        // and opens AddFriendActivity with an empty phone number.
        if (!AppValidationMgr.isVIP()) {
            startActivityForResult(new Intent(context, PayActivity.class), REQUEST_PAY_ADD_FRIEND);
        } else {
            AddFriendActivity.startIntent(context, "");
        }
    }


    @Override
    public void onFriendQuery(String phone,String name) {
        // The phone number is sent as the other user's name and the entered name as the remark;
        // the answer comes back as an ApiResponse event.
        FriendInterface.requestFriend(new RequestFriendDto().setOtherUserName(phone)
        .setFriendRemark(name));
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriend(ApiResponse event) {
        // Code 101 only shows the not-installed hint and keeps the dialog open. Any other code
        // clears the hint, and the dialog closes only on success. With no add dialog open, the
        // answer belongs to another screen.
        if (addFriendDialog == null) {
            return;
        }
        if (event.getCode() == 101) {
            addFriendDialog.setNotInstallHintShow(true);
        } else {
            addFriendDialog.setNotInstallHintShow(false);
            Toast.makeText(context, event.success() ? "成功" : event.getMessage(), Toast.LENGTH_LONG).show();
            if (event.success()) {
                addFriendDialog.dismiss();
            }
        }
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.addFriend://添加好友
                addFriendTip();
                break;
        }
    }


    private void addFriendTip() {
        // Login config flag, false when absent; when it is set, the tip dialog is shown first and
        // openAddFriend runs from its listener.
        boolean isShowAddFriendTip = CacheUtils.getLoginData().getConfigBoolean("dw_show_addfriend_tip", false);
        if (isShowAddFriendTip) {
            new DialogAddFriendTip(context).setListener(this::openAddFriend).show();
        } else {
            openAddFriend();
        }
    }

    private void locationQuery() {
        // Same VIP gate as openAddFriend, resumed through REQUEST_PAY; the friendship check's
        // answer arrives as ApiQueryIsFriendResponse.
        if (!AppValidationMgr.isVIP()) {
            startActivityForResult(new Intent(context, PayActivity.class), REQUEST_PAY);
        } else {
            FriendInterface.isNotFriend(new RequestFriendDto().setOtherUserName(mPhoneNumber));
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriend(ApiQueryIsFriendResponse event) {
        // Success prompts the user to add the number as a friend. Code 101 reports that the other
        // side has not installed the app, code 102 opens LocationActivity for the number, and any
        // other code shows the server message.
        if (event.success()) {
            showAddDialog();
        } else if (event.getCode() == 101) {//未安装软件
            new DialogTextViewBuilder.Builder(context, "提示", "对方未安装软件", "确定").build(false);
        } else if (event.getCode() == 102) {
            LocationActivity.startIntent(context, mPhoneNumber, "");
        } else {
            Toast.makeText(context, event.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void showAddDialog() {
        new DialogTextViewBuilder.Builder(context, "提示", "请先添加为朋友", "添加")
                .twoButton("取消")
                .listener(new DialogTextViewBuilder.DialogOnClickListener() {
                    @Override
                    public void oneClick() {
                        AddFriendActivity.startIntent(context, mPhoneNumber);
                    }

                    @Override
                    public void twoClick() {

                    }
                }).build(false);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void refreshFriend(RequestFriendEvent event) {
        // Any RequestFriendEvent reloads the list from the first page.
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void friendEventBus(PagedList<UserVO> pagedList) {
        hideProgress();
        if (pagedList != null) {
            // Load-more stays on only while pages remain: at pageIndex 1 with 3 total pages it is
            // on (1 < 2), and at pageIndex 2 it turns off. With 0 total pages the bound is -1, so
            // it is off.
            swipeToLoadLayout.setEnableLoadMore(pageIndex < pagedList.getTotalPages() - 1);
            if (LOAD_TYPE == REFRESH) {
                adapter.setDatas(pagedList.getContent());
                swipeToLoadLayout.finishRefresh();
            } else {
                // Appending instead of resetting keeps the scroll position. With 20 rows and a
                // page of 20, rows 20 to 39 are announced as inserted.
                int startPos = adapter.getDatas().size();
                adapter.getDatas().addAll(pagedList.getContent());
                int endPos = adapter.getDatas().size();
                adapter.notifyItemRangeInserted(startPos, endPos - startPos);
                swipeToLoadLayout.finishLoadMore();
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Payment succeeded, so the interrupted step is retried; the VIP check inside it runs
        // again.
        if (requestCode == REQUEST_PAY && resultCode == Activity.RESULT_OK) {
            locationQuery();
        } else if (requestCode == REQUEST_PAY_ADD_FRIEND && resultCode == Activity.RESULT_OK) {
            openAddFriend();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so no events reach the fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }


}
