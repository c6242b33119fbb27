/*
 * Provides a shared base for the app's screens. onCreate sets the subclass layout, registers the
 * activity with MyApplication, wires the optional title bar, calls the subclass initView and binds
 * to NoticeManager, so incoming notices raise dialogs on any live activity; onDestroy undoes the
 * registration and binding. One loading dialog is shared across all subclasses, next to alert,
 * keyboard and title helpers that do nothing when the layout lacks the title views. Notice
 * callbacks answer friend, SOS and location requests through FriendInterface and
 * LocationInterface, and post EventBus events so subscribed screens can refresh.
 */
package com.elnorex.phonelocation.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.InterfaceManager.FriendInterface;
import com.elnorex.phonelocation.activity.InterfaceManager.LocationInterface;
import com.elnorex.phonelocation.bean.FriendRequestStatusEnum;
import com.elnorex.phonelocation.bean.HelpMeMsg;
import com.elnorex.phonelocation.bean.ISafeMsg;
import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.bean.ReplyAskForFriendLocationMsg;
import com.elnorex.phonelocation.bean.RequestAskForFriendLocationMsg;
import com.elnorex.phonelocation.bean.eventbus.PushRequestSosListEvent;
import com.elnorex.phonelocation.bean.eventbus.RequestFriendEvent;
import com.elnorex.phonelocation.dialog.DialogTextViewBuilder;
import com.elnorex.phonelocation.dialog.HintDialog;
import com.elnorex.phonelocation.net.net.ApiRequestFriendResponse;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendTwoWayDto;
import com.elnorex.phonelocation.util.PublicUtil;
import com.elnorex.phonelocation.util.jutil.NoticeManager;

import de.greenrobot.event.EventBus;

/**
 * 基础Activity
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, NoticeManager.NoticeNotify {
    /**
     * One dialog is shared by every activity that extends this class. It belongs to the activity
     * that last called showProgress, and only that activity's onDestroy clears it.
     */
    private static ProgressDialog loadingDialog;

    /**
     * Assigned in onCreate before initView runs, so subclasses can use it there; it is null until
     * onCreate.
     */
    protected Activity context;
    /**
     * Static, so it is set once when the class is first initialised and holds that moment, not
     * each activity's creation time.
     */
    public static long time = System.currentTimeMillis();

    /**
     * Called after setContentView and initToolbar, so findViewById already works and the title
     * views are set, and before the notice listener is bound.
     */
    protected abstract void initView();

    /**
     * The returned layout resource is passed to setContentView before any view lookup.
     */
    protected abstract int layoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content must be set first, otherwise initToolbar and initView would get null from
        // findViewById.
        setContentView(layoutId());
        MyApplication.addActivity(this);
        this.context = this;
        initToolbar();
        initView();
        //注册通知监听
        NoticeManager.getInstance().bindNotify(this);
    }

    /**
     * Looked up by id and left null when a layout has no such view; every method that uses them
     * checks for null first.
     */
    private RelativeLayout rlTitleLayout;
    private TextView tvTitle;
    private View ivReturn;

    private void initToolbar() {
        rlTitleLayout = findViewById(R.id.rlTitleLayout);
        ivReturn = findViewById(R.id.ivReturn);
        tvTitle = findViewById(R.id.toolbar_title);
        if (tvTitle != null) {
            // The title starts as the app name; subclasses replace it by calling setTitle after
            // super.onCreate.
            tvTitle.setText(PublicUtil.getAppName());
        }
        if (ivReturn != null) {
            ivReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routing through onBackPressed means a subclass override of back handling
                    // also applies to the return view.
                    onBackPressed();
                }
            });
        }
    }

    /**
     * 显示 返回键
     */
    public void showBack() {
        if (ivReturn != null) {
            // The view's starting visibility comes from the layout; this only makes it visible,
            // and nothing here hides it again.
            ivReturn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 默认的加载弹框
     */
    protected void showProgress() {
        // Empty title, default message and cancellable by the user.
        showProgress("", "加载中...", true);
    }

    /**
     * 自定义的加载弹框
     *
     * @param title        标题
     * @param msg          提示
     * @param isCanCancel 是否点击空白取消弹对话框
     */
    protected void showProgress(String title, String msg, boolean isCanCancel) {
        // Reused while this activity owns it. Another activity's dialog is closed and replaced, so
        // the dialog shows on the calling activity's window.
        if (loadingDialog == null || loadingDialog.getOwnerActivity() != this) {
            // The old owner's dialog is dismissed before the static field is replaced; otherwise
            // it would stay on the other activity's window with nothing left referencing it to
            // close it.
            hideProgress();
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setOwnerActivity(this);
        }
        loadingDialog.setTitle(title);
        loadingDialog.setMessage(msg);
        loadingDialog.setCancelable(isCanCancel);
        // Calling again while visible only updates title, message and cancellable state without a
        // second show.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 关闭加载弹框
     */
    protected void hideProgress() {
        // Dismiss keeps the instance, so the owner's next showProgress reuses it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 关闭加载弹框
     */
    protected void destroyProgress() {
        hideProgress();
        // Clearing the field makes the next showProgress build a new dialog for its caller.
        loadingDialog = null;
    }

    /**
     * 修改 标题  内容
     *
     * @param title
     */
    @Override
    public void setTitle(CharSequence title) {
        // Overrides Activity.setTitle so text goes to the custom title view; with no such view the
        // call does nothing.
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * 返回按键 取消点击监听（即没有）
     */
    public void setReturnOnClickListenerCancel() {
        if (ivReturn != null) {
            // With a null listener tapping the return view does nothing, while the back key still
            // works.
            ivReturn.setOnClickListener(null);
        }
    }

    /**
     * 修改标题栏的背景资源
     */
    public void setTitleRootColor(int titleColor) {
        if (rlTitleLayout != null) {
            // titleColor is passed as a resource id to setBackgroundResource, so it must be a
            // color or drawable resource id, not a raw color value.
            rlTitleLayout.setBackgroundResource(titleColor);
        }
    }

    /**
     * Empty default so subclasses that register themselves as click listener can call
     * super.onClick, as ChangeNameActivity does.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * 隐藏系统键盘
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard only when the input method is active and a focused view with a
            // window token exists; otherwise nothing happens, and any exception is printed and
            // swallowed.
            if (imm.isActive()) {
                //获取焦点
                if (getCurrentFocus() != null) {
                    //获得焦点
                    if (getCurrentFocus().getWindowToken() != null) {
                        //获得窗口
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改标题栏名称
     *
     * @param titleId
     */
    @Override
    public void setTitle(int titleId) {
        if (tvTitle != null) {
            tvTitle.setText(titleId);
        }
    }

    /**
     * This overload always makes the dialog cancellable.
     */
    protected void showAlertDialog(String title, String msg, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        showAlertDialog(title, msg, okListener, cancelListener, true);
    }

    protected void showAlertDialog(String title, String msg, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(cancelable);
        // A null listener leaves that button out; with both null the dialog has only its text and
        // can be closed only if cancelable.
        if (okListener != null) {
            builder.setPositiveButton("确定", okListener);
        }
        if (cancelListener != null) {
            builder.setNegativeButton("取消", cancelListener);
        }
        builder.create().show();
    }

    @Override
    public void onNoticeArrived(JPushBean jPushBean) {
        if (jPushBean != null) {
            // Only ACCEPT and DENIED show a dialog; other statuses and a null bean are ignored.
            // ACCEPT also posts RequestFriendEvent so subscribers can reload their friend data.
            if (jPushBean.getRequestStatus() == FriendRequestStatusEnum.ACCEPT) {
                EventBus.getDefault().post(new RequestFriendEvent());
                //  提示 关注结果反馈------》已同意
                new HintDialog(
                        context,
                        "关注结果反馈",
                        "你的关注请求已被(" + jPushBean.getOtherUserName() + ")通过",
                        "你可以在关注列表中查询好友位置",
                        "知道了",
                        null).setClickDismiss(true).show();
            } else if (jPushBean.getRequestStatus() == FriendRequestStatusEnum.DENIED) {
                //  提示 关注结果反馈------》已拒绝
                new HintDialog(
                        context,
                        "关注结果反馈",
                        "你的关注请求已被(" + jPushBean.getOtherUserName() + ")拒绝",
                        "你可以重新发起关注，或进行沟通后再关注",
                        "知道了",
                        null).setClickDismiss(true).show();
            }
        }
    }

    @Override
    public void onNoticeRequest(final JPushBean jPushBean) {
        if (jPushBean != null) {
            showRequestFriendDialog(jPushBean);
        }
    }

    /**
     * REQUEST
     */
    private void showRequestFriendDialog(final JPushBean jPushBean) {
        // Not cancellable, so the user must choose; confirm and cancel both call
        // processRequestTwoWay with the request id, true or false and an empty string.
        new HintDialog(
                context,
                "请求添加关注",
                jPushBean.getUserName() + "正在请求关注你",
                "同意被关注后，对方能看到你的定位和轨迹信息",
                "同意",
                "不同意"
        )
                .setCancelables(false)
                .setClickDismiss(true)
                .setListener(new HintDialog.HintDialogListener() {
                    @Override
                    public void onConfirm(HintDialog hintDialog) {
                        FriendInterface.processRequestTwoWay(
                                new ProcessRequestFriendTwoWayDto(
                                        jPushBean.getId(), true, ""));
                    }

                    @Override
                    public void onCancel(HintDialog hintDialog) {
                        FriendInterface.processRequestTwoWay(
                                new ProcessRequestFriendTwoWayDto(
                                        jPushBean.getId(), false, ""
                                )
                        );
                    }

                    // onClear makes no server call; it only posts an ApiRequestFriendResponse with
                    // code 0 to EventBus.
                    @Override
                    public void onClear(HintDialog hintDialog) {
                        EventBus.getDefault().post(
                                new ApiRequestFriendResponse().setCode(0)
                        );
                    }
                })
                .show();
    }

    /**
     * SOS
     */
    @Override
    public void onNoticeSendSos(final HelpMeMsg helpMeMsg) {
        // The refresh event is posted before the dialog, so SOS lists update even if the user
        // ignores the dialog.
        EventBus.getDefault().post(new PushRequestSosListEvent());
        //  提示 发送SOS信息的人
        new HintDialog(
                context,
                "SOS求助",
                helpMeMsg.getUserName() + "正在向你求助",
                "你的朋友正在向你发送求助信息，请及时联系提供帮助",
                "查看位置",
                "关闭"
        )
                .setCancelables(false)
                .setClickDismiss(true)
                .setListener(new HintDialog.HintDialogListener() {
                    // Confirm opens LocationActivity for the sender; setClickDismiss(true) closes
                    // the dialog on the click.
                    @Override
                    public void onConfirm(HintDialog hintDialog) {
                        //查看位置信息 -- 跳转至地图
                        LocationActivity.startIntent(
                                context,
                                helpMeMsg.getUserName(),
                                helpMeMsg.getUserName(),
                                helpMeMsg.getUserName(),
                                -1L
                        );
                    }

                    @Override
                    public void onCancel(HintDialog hintDialog) {
                        hintDialog.dismiss();
                    }

                    @Override
                    public void onClear(HintDialog hintDialog) {

                    }
                })
                .show();
    }

    @Override
    public void onNoticeSafe(ISafeMsg iSafeMsg) {
        //刷新SOS列表
        EventBus.getDefault().post(new PushRequestSosListEvent());
        //  提示 发送安全信息的人
        new HintDialog(
                context,
                "SOS提醒",
                iSafeMsg.getUserName() + "已安全",
                "你的朋友已安全",
                "知道了",
                null
        )
                .setClickDismiss(true)
                .show();
    }

    /**
     * 对方请求信息
     */
    @Override
    public void onNoticeRequestLocation(final RequestAskForFriendLocationMsg requestAskForFriendLocationMsg) {
        // The first button, 允许, replies true and the second, 拒绝, replies false; both echo the
        // request code taken from the incoming message.
        new DialogTextViewBuilder.Builder(
                context, "请求获取位置提示",
                requestAskForFriendLocationMsg.getFriendUserName() + " 请求获取您的位置，是否允许",
                "允许"
        )
                .twoButton("拒绝")
                .isCancelable()
                .listener(new DialogTextViewBuilder.DialogOnClickListener() {
                    @Override
                    public void oneClick() {
                        LocationInterface.replyGetLocation(
                                requestAskForFriendLocationMsg.getFriendUserName(),
                                requestAskForFriendLocationMsg.getRequestCode(),
                                true
                        );
                    }

                    @Override
                    public void twoClick() {
                        LocationInterface.replyGetLocation(
                                requestAskForFriendLocationMsg.getFriendUserName(),
                                requestAskForFriendLocationMsg.getRequestCode(),
                                false
                        );
                    }
                })
                .build(false);
    }

    @Override
    public void onNoticeReplyLocation(final ReplyAskForFriendLocationMsg replyAskForFriendLocationMsg) {
        // The agreement flag chooses between a dialog whose button opens LocationActivity for that
        // friend and a plain refusal notice.
        if (replyAskForFriendLocationMsg.getAgreement()) {
            //请求时同意的
            new DialogTextViewBuilder.Builder(
                    context, "请求获取位置答复",
                    replyAskForFriendLocationMsg.getFriendUserName() + " 同意了您的查看位置请求，您可以立即查看他的位置",
                    "立即查看"
            )
                    .isCancelable()
                    .listener(new DialogTextViewBuilder.ListenerRealize() {
                        @Override
                        public void oneClick() {
                            LocationActivity.startIntent(context,
                                    replyAskForFriendLocationMsg.getFriendUserName(),
                                    ""
                            );
                        }
                    })
                    .build(false);
        } else {
            //请求被拒绝
            new DialogTextViewBuilder.Builder(
                    context, "请求获取位置答复",
                    replyAskForFriendLocationMsg.getFriendUserName() + " 拒绝了您的查看位置请求，您不能查看他的位置信息，您也可以再次请求查看位置",
                    "我知道了"
            )
                    .isCancelable()
                    .build(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so Umeng analytics can record the time each activity spends in
        // front.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The owner check matters because an older activity can be destroyed after a newer one has
        // taken the dialog, and it must not clear the newer one's.
        if (loadingDialog != null && loadingDialog.getOwnerActivity() == this) {
            destroyProgress();
        }
        // Unbinding stops NoticeManager from calling a destroyed activity, whose dialogs would
        // need a window that no longer exists.
        MyApplication.removeActivity(this);
        //注销通知监听
        NoticeManager.getInstance().unBindNotify(this);
    }
}
