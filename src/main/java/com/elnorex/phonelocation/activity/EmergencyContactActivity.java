/*
 * Screen that hosts FriendFragment in its container, below a title bar with a back button.
 */
package com.elnorex.phonelocation.activity;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.fragment.FriendFragment;

/**
 * 紧急联系人：SOS求助发送给这些好友，列表由FriendFragment提供
 */
public class EmergencyContactActivity extends BaseActivity {

    @Override
    protected int layoutId() {
        return R.layout.activity_emergency_contact;
    }

    @Override
    protected void initView() {
        setTitle("紧急联系人");
        showBack();
        // After recreation the fragment manager restores the existing fragment, so adding one only
        // when the container is empty avoids stacking a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new FriendFragment())
                    .commit();
        }
    }
}
