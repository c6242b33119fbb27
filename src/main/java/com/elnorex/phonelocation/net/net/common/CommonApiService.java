/*
 * Declares the server API as plain methods for the HttpUtils proxy: the method name is the
 * endpoint path, the single DTO is the body, and the declared return type drives parsing. Renaming
 * a method therefore changes the request path, and changing a generic return type changes how data
 * is parsed. Every return type derives from ApiResponse, so on a network or parse failure the
 * proxy returns a code -1 response rather than null. The separate PagedList, AttentionPagedList
 * and HomePagedList returns let EventBus deliver each list's pages only to its own subscribers.
 */
package com.elnorex.phonelocation.net.net.common;

import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AttentionPagedList;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HomePagedList;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.dto.AddLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.AskForFriendLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.CreateOrderDto;
import com.elnorex.phonelocation.net.net.common.dto.DeleteFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.DeleteUserBySelfDto;
import com.elnorex.phonelocation.net.net.common.dto.FeedbackDto;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.IsCityFreeDto;
import com.elnorex.phonelocation.net.net.common.dto.IsUserLocationSharedDto;
import com.elnorex.phonelocation.net.net.common.dto.LastLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.LoginDto;
import com.elnorex.phonelocation.net.net.common.dto.OrderStatusDto;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendTwoWayDto;
import com.elnorex.phonelocation.net.net.common.dto.QueryLocationHistoryDto;
import com.elnorex.phonelocation.net.net.common.dto.ReceivedSosListDto;
import com.elnorex.phonelocation.net.net.common.dto.RegisterDto;
import com.elnorex.phonelocation.net.net.common.dto.ReplyAskForFriendLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.SendSmsCodeDto;
import com.elnorex.phonelocation.net.net.common.dto.SendSosDto;
import com.elnorex.phonelocation.net.net.common.dto.SetSharingLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.UpdateFriendRemarkDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.net.net.common.vo.OrderVO;
import com.elnorex.phonelocation.net.net.common.vo.ProductVO;
import com.elnorex.phonelocation.net.net.common.vo.SosInfoVO;
import com.elnorex.phonelocation.net.net.common.vo.UserFeatureVO;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import java.util.List;
import java.util.Map;

/**
 * 服务端接口。每个方法为 POST {base}方法名，请求体为DTO的JSON，登录后带header "token"；
 * 应答 {"code":0,"message":"","data":...}。code 0 成功，900 token无效，101 该号码无账号，102 已是好友。
 * 时间字段为毫秒时间戳，分页页码从0开始。
 */
public interface CommonApiService {

    /******** 启动 / 账号（无需token） ********/

    // 启动配置 (need_sms_verification_code, system_auto_login ...)
    DataResponse<Map<String, String>> config(BaseDto dto);

    // 记录本设备(deviceFingerPrint)已安装
    ApiResponse newDeviceUser(BaseDto dto);

    // 登录，data含token、配置和权益；userName等于deviceFingerPrint时账号不存在则先建号（设备自动登录）
    DataResponse<LoginVO> registerLogin(LoginDto dto);

    /**
     * Takes the same RegisterDto as registerBySmsCode but posts to its own path; its reply carries
     * only a code and a message, read through success() and getMessage().
     */
    ApiResponse register(RegisterDto dto);

    // 注册，校验sendSmsCode发出的验证码
    ApiResponse registerBySmsCode(RegisterDto dto);

    /**
     * Listed with the calls that need no token, yet the proxy still adds the token header whenever
     * a login is stored.
     */
    ApiResponse sendSmsCode(SendSmsCodeDto dto);

    /******** 账号（需token） ********/

    // 校验密码后删除本人账号及其好友关系
    ApiResponse deleteUserBySelf(DeleteUserBySelfDto dto);

    /**
     * The reply has no data, so success() and getMessage() are all a caller can read.
     */
    ApiResponse feedback(FeedbackDto dto);

    // 本人是否开放位置给好友
    ApiResponse setShareMyLocation(SetSharingLocationDto dto);

    // data: 该用户是否开放位置
    DataResponse<Boolean> isUserLocationShared(IsUserLocationSharedDto dto);

    /******** 好友 ********/

    // 与本人互为好友的用户（紧急联系人，SOS发给他们）
    DataResponse<PagedList<UserVO>> friendList(FriendListDto dto);

    // 本人关注的用户（对方已同意）
    DataResponse<AttentionPagedList<UserVO>> attentionFriendList(FriendListDto dto);

    // 首页的关注用户，同attentionFriendList
    DataResponse<HomePagedList<UserVO>> homeFriendList(FriendListDto dto);

    // 向otherUserName发关注请求并推送给对方；101 无账号，102 已是好友
    ApiResponse requestFriend(RequestFriendDto dto);

    // 0 有账号且还不是好友，101 无账号，102 已是好友
    ApiResponse isNotFriend(RequestFriendDto dto);

    // 答复请求：同意则请求方可关注本人，结果推送给请求方
    ApiResponse processRequest(ProcessRequestFriendDto dto);

    // 答复请求：同意则双方互为好友，结果推送给请求方
    ApiResponse processRequestTwoWay(ProcessRequestFriendTwoWayDto dto);

    // 发给本人且未答复的请求
    DataResponse<PagedList<JPushBean>> getRequestAddList(FriendListDto dto);

    // 发给本人的全部请求（含已答复）
    DataResponse<PagedList<JPushBean>> getAllRequestList(FriendListDto dto);

    /**
     * No data in the reply; success() alone tells whether the deletion was accepted.
     */
    ApiResponse deleteFriend(DeleteFriendDto dto);

    /**
     * As with deleteFriend, only a code and a message come back.
     */
    ApiResponse updateRemark(UpdateFriendRemarkDto dto);

    /******** 位置 ********/

    // 保存本人一条位置（也记入轨迹）
    ApiResponse addLocation(AddLocationDto dto);

    // 好友最后位置（需对方开放位置）
    DataResponse<LocationHistory> lastLocation(LastLocationDto dto);

    // 把本人最后位置的时间更新为现在
    ApiResponse updateLocationTime(LastLocationDto dto);

    // data: 该城市是否免费
    DataResponse<Boolean> isCityFree(IsCityFreeDto dto);

    // 推送位置请求给好友
    ApiResponse askForFriendLocation(AskForFriendLocationDto dto);

    // 推送位置请求的答复给请求方
    ApiResponse replyAskForFriendLocation(ReplyAskForFriendLocationDto dto);

    // 好友某天的轨迹，按时间升序
    DataResponse<List<LocationHistory>> locationHistory(QueryLocationHistoryDto dto);

    /******** SOS ********/

    // 记录求助并推送给本人的好友
    ApiResponse sendSos(SendSosDto dto);

    // 结束本人的求助并推送"已安全"
    ApiResponse sendISafe(BaseDto dto);

    // 本人收到的求助，新的在前
    DataResponse<List<SosInfoVO>> receivedSosList(ReceivedSosListDto dto);

    /******** 会员 ********/

    DataResponse<List<ProductVO>> productList(BaseDto dto);

    // 新建PENDING订单，data带支付参数
    DataResponse<OrderVO> createOrder(CreateOrderDto dto);

    /**
     * Returns the order in data; PayDao relies on this status, not on the payment channel's event,
     * to confirm that an order was paid.
     */
    DataResponse<OrderVO> orderStatus(OrderStatusDto dto);

    // 本人的有效权益
    DataResponse<List<UserFeatureVO>> userFeatures(BaseDto dto);
}
