/*
 * Settings for one friend. It shows the remark or user name and the phone number, starts
 * ChangeNameActivity for renaming, and asks for confirmation before deleting. The delete request
 * goes through FriendInterface, and its result arrives as an ApiFriendDeleteResponse event on the
 * main thread. Both paths close this screen with a result for the caller.
 */
package com.elnorex.phonelocation.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.InterfaceManager.FriendInterface;
import com.elnorex.phonelocation.bean.eventbus.RequestFriendEvent;
import com.elnorex.phonelocation.dialog.DialogTextViewBuilder;
import com.elnorex.phonelocation.net.net.ApiFriendDeleteResponse;
import com.elnorex.phonelocation.net.net.common.dto.DeleteFriendDto;
import com.elnorex.phonelocation.util.T;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 好友设置：修改备注、删除好友
 */
public class FriendSettingActivity extends BaseActivity {
    private static final String EXTRA_PHONE = "extra_phone";
    private static final String EXTRA_NAME = "extra_name";
    private static final String EXTRA_FRIEND_USER_NAME = "extra_fiend_user_name";

    /**
     * The phone number identifies the friend in the delete request and is also passed on to
     * ChangeNameActivity.
     */
    private String phoneNumber;
    /**
     * May be empty, in which case the friend user name is shown instead. It is passed unchanged to
     * ChangeNameActivity.
     */
    private String name;

    /**
     * Started for a result with code 1001, which LocationActivity reads: 1001 after a changed
     * remark, RESULT_OK after the friend was deleted or stopped sharing.
     */
    public static void startIntent(Activity mActivity, String phoneNumber, String name,
                                   String friendUserName, long friendShipId) {
        Intent intent = new Intent(mActivity, FriendSettingActivity.class);
        intent.putExtra(EXTRA_PHONE, phoneNumber);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_FRIEND_USER_NAME, friendUserName);
        mActivity.startActivityForResult(intent, 1001);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_friend_setting;
    }

    @Override
    protected void initView() {
        // Registering here, with the matching unregister in onDestroy, means delete results are
        // received only while this screen exists.
        EventBus.getDefault().register(this);
        setTitle("好友设置");
        showBack();
        phoneNumber = getIntent().getStringExtra(EXTRA_PHONE);
        name = getIntent().getStringExtra(EXTRA_NAME);
        String friendUserName = getIntent().getStringExtra(EXTRA_FRIEND_USER_NAME);
        ((TextView) findViewById(R.id.tvName)).setText(TextUtils.isEmpty(name) ? friendUserName : name);
        ((TextView) findViewById(R.id.tvPhone)).setText(phoneNumber);
        findViewById(R.id.changeName).setOnClickListener(this);
        findViewById(R.id.deleteFriend).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.changeName:
                ChangeNameActivity.startIntent(this, phoneNumber, name);
                break;
            case R.id.deleteFriend:
                // The delete runs only from the dialog's confirm button. The friend's phone number
                // is sent as the other user name.
                new DialogTextViewBuilder.Builder(context, "删除好友",
                        "删除后将不能再查看该好友的位置信息，确定删除？", "删除")
                        .twoButton("取消")
                        .listener(new DialogTextViewBuilder.ListenerRealize() {
                            @Override
                            public void oneClick() {
                                FriendInterface.deleteFriend(new DeleteFriendDto().setOtherUserName(phoneNumber));
                            }
                        }).build(false);
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void deleteFriendEvent(ApiFriendDeleteResponse response) {
        if (response.success()) {
            T.showShort(context, "删除成功");
            // 刷新好友列表
            EventBus.getDefault().post(new RequestFriendEvent());
            // The result must be set before finish, or it will not reach the caller.
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            // On failure the screen stays open and shows the server message.
            T.showShort(context, response.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ChangeNameActivity's answer is handed on to LocationActivity.
        if (requestCode == 1001 && (resultCode == 1001 || resultCode == RESULT_OK)) {
            // Only request 1001 with result 1001 or RESULT_OK is passed on, unchanged and with an
            // empty Intent. Other results, such as a cancelled rename, leave this screen open.
            setResult(resultCode, new Intent());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering matches the registration in initView. Without it, this destroyed activity
        // would stay subscribed.
        EventBus.getDefault().unregister(this);
    }
}
