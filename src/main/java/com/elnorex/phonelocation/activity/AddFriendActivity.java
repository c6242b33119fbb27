/*
 * Screen for sending a friend request by phone number. initView registers the activity with the
 * default EventBus and pre-fills the phone field from the "phone" extra that startIntent puts.
 * Both the add button and the commit menu item validate the input and pass a RequestFriendDto to
 * FriendInterface. The reply arrives later as a FriendAddActivityApiResponse, delivered to
 * requestFriend on the main thread, and onDestroy unregisters so events stop reaching the closed
 * activity.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.InterfaceManager.FriendInterface;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.FriendAddActivityApiResponse;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.util.AppValidationMgr;
import com.elnorex.phonelocation.util.T;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class AddFriendActivity extends BaseActivity {
    private AppCompatEditText etPhone;
    private AppCompatEditText etName;
    private TextView tvNotInstall;

    public static void startIntent(Context context,String phoneNumber) {
        Intent intent = new Intent(context, AddFriendActivity.class);
        intent.putExtra("phone", phoneNumber);

        context.startActivity(intent);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_add_friend;
    }

    @Override
    protected void initView() {
        EventBus.getDefault().register(this);
        showBack();
        setTitle("添加朋友");
        String phoneNumber=getIntent().getStringExtra("phone");
        findViewById(R.id.btAdd).setOnClickListener(this);
        tvNotInstall=findViewById(R.id.tvNotInstall);
        etPhone=findViewById(R.id.etPhone);
        etName=findViewById(R.id.etName);
        etPhone.setText(phoneNumber);
        // When a number was supplied, focus moves to the remark field because the phone field is
        // already filled.
        if (!TextUtils.isEmpty(phoneNumber)) {
            etName.requestFocus();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The menu path checks only that the phone is non-empty and passes
            // AppValidationMgr.isPhone. It accepts an empty remark and the user's own number, and
            // it calls requestFriend rather than requestFriendActivity.
            case R.id.menu_commit:
                String otherUserName = etPhone.getText().toString().trim();
                if (TextUtils.isEmpty(otherUserName)) {
                    T.showShort(AddFriendActivity.this, "请输入朋友手机号码");
                    return super.onOptionsItemSelected(item);
                } else if (!AppValidationMgr.isPhone(otherUserName)) {
                    T.showShort(AddFriendActivity.this, getString(R.string.username_only_input_phone_number));
                    return super.onOptionsItemSelected(item);
                }
                FriendInterface.requestFriend(new RequestFriendDto().setOtherUserName(otherUserName).setFriendRemark(etName.getText().toString().trim()));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Checks run in order and stop at the first failure with a toast: empty phone, not a
            // phone number, empty remark, then a match with the logged-in user's name from
            // CacheUtils. For example, a valid number with a blank remark never reaches the
            // own-number check.
            case R.id.btAdd:
                    String otherUserName = etPhone.getText().toString().trim();
                    String friendRemark = etName.getText().toString().trim();
                    if (TextUtils.isEmpty(otherUserName)) {
                        T.showShort(AddFriendActivity.this, "请输入朋友手机号码");
                        return;
                    } else if (!AppValidationMgr.isPhone(otherUserName)) {
                        T.showShort(AddFriendActivity.this, getString(R.string.username_only_input_phone_number));
                        return;
                    } else if (TextUtils.isEmpty(friendRemark)){
                        T.showShort(AddFriendActivity.this, "请输入朋友备注");
                        return;
                    }else if (otherUserName.equals(CacheUtils.getLoginData().getUserName())) {
                        T.showShort(AddFriendActivity.this, "不能添加自己为好友");
                        return;
                    }
                    // The remark is read from the field again instead of reusing friendRemark;
                    // both are trimmed the same way.
                    FriendInterface.requestFriendActivity(new RequestFriendDto().setOtherUserName(otherUserName).setFriendRemark(etName.getText().toString().trim()));
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriend(FriendAddActivityApiResponse event) {
        // Code 101 only reveals the tvNotInstall hint and keeps the screen open. Any other code
        // hides the hint with INVISIBLE, so its layout space is kept. It then shows either the
        // success text or the server message, and closes the activity only on success.
        if (event.getCode() == 101) {
            tvNotInstall.setVisibility(View.VISIBLE);
        } else {
            tvNotInstall.setVisibility(View.INVISIBLE);
            Toast.makeText(context, event.success() ? "发送请求成功" : event.getMessage(), Toast.LENGTH_LONG).show();
            hideKeyboard();
            if (event.success())finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
