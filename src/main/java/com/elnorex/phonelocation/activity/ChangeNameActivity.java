/*
 * Lets the user change the remark shown for a friend. startIntent launches it for a result with
 * request code 1001, carrying the phone and current name, and onCreate fills the views and
 * registers on EventBus. Confirm sends the new remark through FriendInterface.updateRemark; the
 * answer arrives later as ApiUpdateFriendRemarkResponse on the main thread, and on success the
 * screen sets result 1001 and finishes. A SetSharingLocationMsg for the same phone shows a notice
 * that finishes with RESULT_OK instead.
 */
package com.elnorex.phonelocation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.InterfaceManager.FriendInterface;
import com.elnorex.phonelocation.bean.SetSharingLocationMsg;
import com.elnorex.phonelocation.dialog.DialogTextViewBuilder;
import com.elnorex.phonelocation.net.net.ApiUpdateFriendRemarkResponse;
import com.elnorex.phonelocation.net.net.common.dto.UpdateFriendRemarkDto;
import com.elnorex.phonelocation.util.T;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 修改好友称呼
 */
public class ChangeNameActivity extends BaseActivity implements View.OnClickListener {
    private static final String EXTRA_PHONE = "extra_phone";
    private static final String EXTRA_NAME = "extra_name";

    private TextView tvPhone;
    private EditText etName;
    private String phoneNumber;

    public static void startIntent(Activity mActivity, String phone, String name) {
        Intent intent = new Intent(mActivity, ChangeNameActivity.class);
        intent.putExtra(EXTRA_PHONE, phone);
        intent.putExtra(EXTRA_NAME, name);
        // The caller gets requestCode 1001 back; resultCode is 1001 after a saved remark and
        // RESULT_OK after the sharing-closed notice.
        mActivity.startActivityForResult(intent, 1001);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_change_name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and unregistered in onDestroy, so responses are received
        // only while this screen exists.
        EventBus.getDefault().register(this);
        // Goes through BaseActivity.setTitle, replacing the app name set during initToolbar.
        setTitle("修改称呼");
        if (getIntent() != null) {
            phoneNumber = getIntent().getStringExtra(EXTRA_PHONE);
            String name = getIntent().getStringExtra(EXTRA_NAME);
            // tvPhone and etName are already set because super.onCreate ran initView.
            tvPhone.setText(phoneNumber);
            etName.setText(name);
        }
    }

    @Override
    protected void initView() {
        tvPhone = findViewById(R.id.tvPhone);
        etName = findViewById(R.id.etName);
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.confirm:
                //  确认 修改好友称呼
                String name = etName.getText().toString();
                // Whitespace-only input is rejected, but the untrimmed text is what gets sent.
                if (name.trim().equals("")) {
                    T.showShort(context, "请输入称呼");
                } else {
                    //修改操作
                    FriendInterface.updateRemark(
                            new UpdateFriendRemarkDto()
                                    .setOtherUserName(tvPhone.getText().toString())
                                    .setFriendRemark(name)
                    );
                }
                break;
            default:
        }
    }

    /**
     * 修改备注结果 请求封装
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestUpdateFriendRemark(ApiUpdateFriendRemarkResponse apiUpdateFriendRemarkResponse) {
        // Code 0 means success; any other code shows the server's message and keeps the screen
        // open.
        if (apiUpdateFriendRemarkResponse.getCode() == 0) {
            T.showShort(context, "修改成功");
            hideKeyboard();
            Intent intent = new Intent();
            // Uses 1001 as the result code, not RESULT_OK, so callers must check for 1001.
            setResult(1001, intent);
            finish();
        } else {
            T.showShort(context, apiUpdateFriendRemarkResponse.getMessage());
        }
    }

    /**
     * 对方关闭开放位置通知
     */
    private DialogTextViewBuilder dialogTextViewBuilder;

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestListEvent(SetSharingLocationMsg setSharingLocationMsg) {
        // If the phone extra was missing, phoneNumber is null, equals returns false and no dialog
        // is shown.
        if (setSharingLocationMsg.getUserName().equals(phoneNumber)) {
            // A new dialog is built only when none exists or the previous one is no longer
            // showing, so repeated messages do not stack dialogs.
            if (dialogTextViewBuilder == null || !dialogTextViewBuilder.getAlertDialog().isShowing()) {
                dialogTextViewBuilder = new DialogTextViewBuilder.Builder(
                        context, "开放位置提示",
                        setSharingLocationMsg.getUserName() + "关闭了开放位置，您不能再查看该好友的位置信息。",
                        "我知道了"
                )
                        .isCancelable()
                        .listener(new DialogTextViewBuilder.ListenerRealize() {
                            @Override
                            public void oneClick() {
                                Intent i = new Intent();
                                setResult(Activity.RESULT_OK, i);
                                finish();
                            }
                        })
                        .build(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
