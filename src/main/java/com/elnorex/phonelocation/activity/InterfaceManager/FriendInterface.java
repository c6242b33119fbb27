/*
 * Wraps each friend-related call on CommonApiService in a Runnable handed to
 * AppExecutors.runNetworkIO. Every public method returns void, so results reach screens only as
 * EventBus posts. Each Runnable gets the service from HttpUtils, calls one endpoint with the given
 * DTO, and picks what to post from success() and the response code. In most methods code 900 goes
 * to a TokenEvent instead of the result. Several methods copy code and message into a dedicated
 * response class, so each screen can subscribe to its own results by event type. No state is kept
 * between calls.
 */
package com.elnorex.phonelocation.activity.InterfaceManager;

import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.bean.eventbus.GetRequestAddFriendListEvent;
import com.elnorex.phonelocation.bean.eventbus.MessageGetRequestAddFriendListEvent;
import com.elnorex.phonelocation.bean.eventbus.ProcessRequestFriendEvent;
import com.elnorex.phonelocation.bean.eventbus.TokenEvent;
import com.elnorex.phonelocation.net.net.ApiFriendDeleteResponse;
import com.elnorex.phonelocation.net.net.ApiHomeQueryIsFriendResponse;
import com.elnorex.phonelocation.net.net.ApiQueryIsFriendResponse;
import com.elnorex.phonelocation.net.net.ApiRequestFriendResponse;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.ApiUpdateFriendRemarkResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.AttentionPagedList;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.FriendAddActivityApiResponse;
import com.elnorex.phonelocation.net.net.HomePagedList;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.DeleteFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendTwoWayDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.UpdateFriendRemarkDto;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import de.greenrobot.event.EventBus;

public class FriendInterface {

    //处理好友请求
    public static void processRequest(ProcessRequestFriendDto requestFriendDto) {
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class)
                        .processRequest(requestFriendDto);
                // Only the 900 failure posts anything. Success and every other failure are silent,
                // so callers of this variant get no confirmation.
                if (!response.success() && 900 == response.getCode()) {
                    //用于筛选重新登录，防止token到期
                    EventBus.getDefault().post(new TokenEvent());
                }
            }
        });
    }

    //双向处理好友请求
    public static void processRequestTwoWay(ProcessRequestFriendTwoWayDto processRequestFriendTwoWayDto) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .processRequestTwoWay(processRequestFriendTwoWayDto);
            // The ProcessRequestFriendEvent posted on success carries no data from the response.
            // Failures other than 900 post nothing.
            if (response.success()) {
                //反馈好友列表更新
                EventBus.getDefault().post(new ProcessRequestFriendEvent());
            } else if (900 == response.getCode()) {
                //用于筛选重新登录，防止token到期
                EventBus.getDefault().post(new TokenEvent());
            }
        });
    }

    //处理好友请求，结果以ApiRequestFriendResponse通知
    public static void processRequestMessage(ProcessRequestFriendDto requestFriendDto) {
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class)
                        .processRequest(requestFriendDto);
                // Code and message are copied into ApiRequestFriendResponse so this result is
                // posted under its own event type rather than as a plain ApiResponse. success() is
                // then evaluated on the copy.
                ApiRequestFriendResponse apiResponse = new ApiRequestFriendResponse();
                apiResponse.setCode(response.getCode());
                apiResponse.setMessage(response.getMessage());
                if (apiResponse.success()) {
                    EventBus.getDefault().post(apiResponse);
                } else if (900 == apiResponse.getCode()) {
                    //用于筛选重新登录，防止token到期
                    EventBus.getDefault().post(new TokenEvent());
                } else {
                    // Non-900 failures post the same type as success, so the subscriber must check
                    // success() itself to tell them apart.
                    EventBus.getDefault().post(apiResponse);
                }
            }
        });
    }

    //获取好友列表
    public static void friendList(FriendListDto friendListDto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<PagedList<UserVO>> response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .friendList(friendListDto);
            // Subscribers of PagedList get a post on every outcome except 900. For example, any
            // code that is neither success nor 900 yields a new empty PagedList rather than
            // silence.
            if (response.success()) {
                EventBus.getDefault().post(response.getData());
            } else if (900 == response.getCode()) {
                //用于筛选重新登录，防止token到期
                EventBus.getDefault().post(new TokenEvent());
            } else {
                EventBus.getDefault().post(new PagedList<UserVO>());
            }
        });
    }

    //获取关注列表
    public static void attentionList(FriendListDto friendListDto) {
        AppExecutors.runNetworkIO(() -> {
            // Same flow as friendList but against attentionFriendList. The result is typed as
            // AttentionPagedList, so the two lists arrive as distinct event types.
            DataResponse<AttentionPagedList<UserVO>> response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .attentionFriendList(friendListDto);
            if (response.success()) {
                EventBus.getDefault().post(response.getData());
            } else if (900 == response.getCode()) {
                //用于筛选重新登录，防止token到期
                EventBus.getDefault().post(new TokenEvent());
            } else {
                // Failure falls back to an empty AttentionPagedList to match the success type.
                EventBus.getDefault().post(new AttentionPagedList<UserVO>());
            }
        });
    }

    /*****************首页好友相关接口*********************/
    public static void homeFriendList(FriendListDto friendListDto) {
        AppExecutors.runNetworkIO(() -> {
            // Uses homeFriendList and HomePagedList, keeping home-page results separate by type
            // from the PagedList posts of friendList.
            DataResponse<HomePagedList<UserVO>> response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .homeFriendList(friendListDto);
            if (response.success()) {
                EventBus.getDefault().post(response.getData());
            } else if (900 == response.getCode()) {
                //用于筛选重新登录，防止token到期
                EventBus.getDefault().post(new TokenEvent());
            } else {
                EventBus.getDefault().post(new HomePagedList<UserVO>());
            }
        });
    }

    //发送好友请求
    public static void requestFriend(RequestFriendDto requestFriendDto) {
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                ApiResponse apiResponse = HttpUtils.getInstance().getService(CommonApiService.class)
                        .requestFriend(requestFriendDto);
                // The raw ApiResponse is posted on both success and non-900 failure; only its
                // success() tells them apart.
                if (apiResponse.success()) {
                    EventBus.getDefault().post(apiResponse);
                } else if (900 == apiResponse.getCode()) {
                    //用于筛选重新登录，防止token到期
                    EventBus.getDefault().post(new TokenEvent());
                } else {
                    EventBus.getDefault().post(apiResponse);
                }
            }
        });
    }

    /***********用于添加好友界面通讯*********************/
    public static void requestFriendActivity(RequestFriendDto requestFriendDto) {
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class)
                        .requestFriend(requestFriendDto);
                // Same endpoint as requestFriend, but the result is wrapped as
                // FriendAddActivityApiResponse so the add-friend screen can subscribe to a type of
                // its own.
                FriendAddActivityApiResponse apiResponse = new FriendAddActivityApiResponse();
                apiResponse.setCode(response.getCode());
                apiResponse.setMessage(response.getMessage());
                if (apiResponse.success()) {
                    EventBus.getDefault().post(apiResponse);
                } else if (900 == apiResponse.getCode()) {
                    //用于筛选重新登录，防止token到期
                    EventBus.getDefault().post(new TokenEvent());
                } else {
                    EventBus.getDefault().post(apiResponse);
                }
            }
        });
    }

    /**
     * 获取好友邀请列表
     */
    public static void requestGetAddFriendList(FriendListDto dto) {
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                DataResponse<PagedList<JPushBean>> response = HttpUtils.getInstance().getService(CommonApiService.class).getRequestAddList(dto);
                // Posts only when the call succeeds with non-null data. Any failure, including
                // 900, posts nothing, so a subscriber waiting on GetRequestAddFriendListEvent gets
                // no reply in that case.
                if (response.success()) {
                    PagedList<JPushBean> data = response.getData();
                    if (data != null) {
                        GetRequestAddFriendListEvent requestAddFriendListEvent = new GetRequestAddFriendListEvent();
                        // Only the page content and the total page count are forwarded from the
                        // PagedList.
                        requestAddFriendListEvent.setjPushBeanList(data.getContent());
                        requestAddFriendListEvent.setTotalPage(data.getTotalPages());
                        EventBus.getDefault().post(requestAddFriendListEvent);
                    }
                }
            }
        });
    }

    /**
     * Loads the list through getAllRequestList and posts MessageGetRequestAddFriendListEvent.
     * Unlike requestGetAddFriendList, it posts on every outcome.
     */
    public static void messageRequestGetAddFriendList(FriendListDto dto) {
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                DataResponse<PagedList<JPushBean>> response = HttpUtils.getInstance().getService(CommonApiService.class).getAllRequestList(dto);
                if (response.success() && response.getData() != null) {
                    PagedList<JPushBean> data = response.getData();
                    MessageGetRequestAddFriendListEvent requestAddFriendListEvent = new MessageGetRequestAddFriendListEvent();
                    requestAddFriendListEvent.setjPushBeanList(data.getContent());
                    requestAddFriendListEvent.setTotalPage(data.getTotalPages());
                    EventBus.getDefault().post(requestAddFriendListEvent);
                } else {
                    // Failure, null data and code 900 all post an event with nothing set, and no
                    // TokenEvent is sent.
                    EventBus.getDefault().post(new MessageGetRequestAddFriendListEvent());
                }
            }
        });
    }

    //查询是否为好友
    public static void isNotFriend(RequestFriendDto requestFriendDto) {
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                // isNotFriend and isHomeNotFriend call the same endpoint and differ only in the
                // wrapper type they post, which here is ApiQueryIsFriendResponse.
                ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class)
                        .isNotFriend(requestFriendDto);
                ApiQueryIsFriendResponse apiResponse = new ApiQueryIsFriendResponse();
                apiResponse.setCode(response.getCode());
                apiResponse.setMessage(response.getMessage());
                if (apiResponse.success()) {
                    EventBus.getDefault().post(apiResponse);
                } else if (900 == apiResponse.getCode()) {
                    //用于筛选重新登录，防止token到期
                    EventBus.getDefault().post(new TokenEvent());
                } else {
                    EventBus.getDefault().post(apiResponse);
                }
            }
        });
    }

    //查询是否为好友（首页）
    public static void isHomeNotFriend(RequestFriendDto requestFriendDto) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .isNotFriend(requestFriendDto);
            // Posting ApiHomeQueryIsFriendResponse lets the home page receive its answer by its
            // own type, apart from subscribers of ApiQueryIsFriendResponse.
            ApiHomeQueryIsFriendResponse apiResponse = new ApiHomeQueryIsFriendResponse();
            apiResponse.setCode(response.getCode());
            apiResponse.setMessage(response.getMessage());
            if (apiResponse.success()) {
                EventBus.getDefault().post(apiResponse);
            } else if (900 == apiResponse.getCode()) {
                //用于筛选重新登录，防止token到期
                EventBus.getDefault().post(new TokenEvent());
            } else {
                EventBus.getDefault().post(apiResponse);
            }
        });
    }

    //删除好友
    public static void deleteFriend(DeleteFriendDto deleteFriendDto) {
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class)
                        .deleteFriend(deleteFriendDto);
                // Wrapped as ApiFriendDeleteResponse. Non-900 failures are posted too, so the
                // subscriber reads success() and the copied message to react.
                ApiFriendDeleteResponse apiFriendDeleteResponse = new ApiFriendDeleteResponse();
                apiFriendDeleteResponse.setCode(response.getCode());
                apiFriendDeleteResponse.setMessage(response.getMessage());
                if (apiFriendDeleteResponse.success()) {
                    EventBus.getDefault().post(apiFriendDeleteResponse);
                } else if (900 == apiFriendDeleteResponse.getCode()) {
                    //用于筛选重新登录，防止token到期
                    EventBus.getDefault().post(new TokenEvent());
                } else {
                    EventBus.getDefault().post(apiFriendDeleteResponse);
                }
            }
        });
    }

    //更新备注
    public static void updateRemark(UpdateFriendRemarkDto updateFriendRemarkDto) {
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class)
                        .updateRemark(updateFriendRemarkDto);
                // Same pattern as deleteFriend: one ApiUpdateFriendRemarkResponse type carries
                // both success and non-900 failure.
                ApiUpdateFriendRemarkResponse apiUpdateFriendRemarkResponse = new ApiUpdateFriendRemarkResponse();
                apiUpdateFriendRemarkResponse.setCode(response.getCode());
                apiUpdateFriendRemarkResponse.setMessage(response.getMessage());
                if (apiUpdateFriendRemarkResponse.success()) {
                    EventBus.getDefault().post(apiUpdateFriendRemarkResponse);
                } else if (900 == apiUpdateFriendRemarkResponse.getCode()) {
                    //用于筛选重新登录，防止token到期
                    EventBus.getDefault().post(new TokenEvent());
                } else {
                    EventBus.getDefault().post(apiUpdateFriendRemarkResponse);
                }
            }
        });
    }
}
