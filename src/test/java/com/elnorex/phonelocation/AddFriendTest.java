/*
 * Drives AddFriendActivity against the stub server. Four invalid inputs each get their own toast,
 * and a well-formed but unregistered number shows the not-installed hint. A registered friend's
 * number then sends the request, closes the screen and appears in that friend's pending list.
 */
package com.elnorex.phonelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.elnorex.phonelocation.activity.AddFriendActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Add friend: checks, request, not-installed hint, success closes. */
public class AddFriendTest extends AppTestCase {

    @Test
    public void checksThenNotInstalledHintThenRequestSent() {
        String me = newPhone();
        String other = newPhone();
        loginApp(me);
        String otherToken = registerOther(other);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity is started from a host so that the intent built by startIntent, extras
        // included, is the one the screen is created with.
        AddFriendActivity.startIntent(host, "");
        AddFriendActivity activity = Robolectric.buildActivity(AddFriendActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        EditText phone = activity.findViewById(R.id.etPhone);
        EditText remark = activity.findViewById(R.id.etName);
        // Each row is phone, remark and expected toast: an empty phone, a number too short, a
        // blank remark, and the user's own number.
        String[][] refused = {{"", "", "请输入朋友手机号码"}, {"1380", "老李", "请输入正确的手机号码"},
                {other, " ", "请输入朋友备注"}, {me, "我", "不能添加自己为好友"}};
        for (String[] input : refused) {
            phone.setText(input[0]);
            remark.setText(input[1]);
            activity.findViewById(R.id.btAdd).performClick();
            assertEquals(input[2], ShadowToast.getTextOfLatestToast());
        }

        // This number was never registered, which is what brings up the hint.
        phone.setText(newPhone());
        remark.setText("老李");
        activity.findViewById(R.id.btAdd).performClick();
        waitFor("the not-installed hint", () -> activity.findViewById(R.id.tvNotInstall).getVisibility() == View.VISIBLE);

        // The remark field still holds the value set above, and that remark is checked in other's
        // request list below.
        phone.setText(other);
        activity.findViewById(R.id.btAdd).performClick();
        waitFor("the screen to close", activity::isFinishing);
        assertEquals("发送请求成功", ShadowToast.getTextOfLatestToast());
        JsonObject request = api(otherToken, "getRequestAddList", "{}").getAsJsonObject("data")
                .getAsJsonArray("content").get(0).getAsJsonObject();
        assertEquals(me, request.get("userName").getAsString());
        assertEquals("老李", request.get("remark").getAsString());
        assertTrue(activity.findViewById(R.id.tvNotInstall).getVisibility() != View.VISIBLE);
    }
}
