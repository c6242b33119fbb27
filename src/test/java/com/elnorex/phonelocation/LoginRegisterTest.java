/*
 * Covers the login, register and SMS-register screens against the test server. Each test makes a
 * fresh phone, fills fields through type, clicks the screen's button and reads the resulting toast
 * or started activity. Both register flows pass the ProtocolDialog through acceptProtocol, and
 * registration is then confirmed independently by logging in through the API with loginCode.
 */
package com.elnorex.phonelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorex.phonelocation.activity.LoginActivity;
import com.elnorex.phonelocation.activity.RegisterActivity;
import com.elnorex.phonelocation.activity.RegisterSmsActivity;
import com.elnorex.phonelocation.dialog.ProtocolDialog;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, register, and register by SMS code. */
public class LoginRegisterTest extends AppTestCase {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Calls registerLogin with no token and returns the server code; 0 means the phone and
     * password form a valid account.
     */
    private static int loginCode(String phone, String password) {
        JsonObject body = new JsonObject();
        body.addProperty("userName", phone);
        body.addProperty("password", password);
        return api(null, "registerLogin", body).get("code").getAsInt();
    }

    /** Ticks the ProtocolDialog's box (OK is off until then) and accepts. */
    private static void acceptProtocol() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must be the latest one and already showing, so this is called only after a
        // click that passed validation.
        assertTrue(dialog instanceof ProtocolDialog && dialog.isShowing());
        Button ok = dialog.findViewById(R.id.bt_ok);
        assertFalse(ok.isEnabled());
        ((CheckBox) dialog.findViewById(R.id.cbProtocol)).setChecked(true);
        assertTrue(ok.isEnabled());
        ok.performClick();
    }

    @Test
    public void loginChecksFieldsOpensMainAndLinksToRegister() {
        String phone = newPhone();
        registerOther(phone);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btLogin).performClick();
        // Validation order: the phone is checked before the password, and each failure only
        // toasts.
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.account_edt, phone);
        activity.findViewById(R.id.btLogin).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.tvRegister).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // This preference switches the register link from RegisterActivity to RegisterSmsActivity.
        SharePreferenceUtils.put("need_sms_verification_code", true);
        activity.findViewById(R.id.tvRegister).performClick();
        assertEquals(RegisterSmsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // registerOther gives the account the password "pw" followed by the phone, which is why
        // that value is typed here.
        type(activity, R.id.pwd_edt, "pw" + phone);
        activity.findViewById(R.id.btLogin).performClick();
        // peek does not consume the intent, so the following getNextStartedActivity can still read
        // it.
        waitFor("MainActivity", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A successful login caches both the login data and the stored password under the same
        // phone.
        assertEquals(phone, CacheUtils.getLoginData().getUserName());
        assertEquals(phone, CacheUtils.getUserPassword().getUserName());
    }

    @Test
    public void registerChecksConsentAndKeepsTheAccount() {
        String phone = newPhone();
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(activity, R.id.pwd_edt, "abc123");
        type(activity, R.id.con_edt, "abc123");
        activity.findViewById(R.id.ivRegister).performClick();
        // Matching passwords do not help without a phone; the phone check runs first.
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.account_edt, phone);
        type(activity, R.id.con_edt, "abc124");
        activity.findViewById(R.id.ivRegister).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.con_edt, "abc123");
        activity.findViewById(R.id.ivRegister).performClick();
        acceptProtocol();
        waitFor("the registration", activity::isFinishing);
        assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
        // Code 0 shows the server stored the account with the typed password.
        assertEquals(0, loginCode(phone, "abc123"));
    }

    @Test
    public void registerBySmsCodeAfterCountdown() {
        String phone = newPhone();
        RegisterSmsActivity activity = Robolectric.buildActivity(RegisterSmsActivity.class).setup().get();
        TextView getCode = activity.findViewById(R.id.tvGetSmsCode);
        type(activity, R.id.account_edt, phone);
        getCode.performClick();
        waitFor("the code to be sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(getCode.isClickable());
        // The countdown starts at 90 seconds and may already have ticked once, hence 90 or 89.
        assertTrue(getCode.getText().toString().matches("(90|89)秒"));
        // Advancing the main looper 91 seconds runs past the whole countdown, which should restore
        // the label and make the button clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertEquals("重新获取", getCode.getText().toString());
        assertTrue(getCode.isClickable());

        // The code the server last issued for this phone is typed in, as a user would copy it from
        // the SMS.
        type(activity, R.id.etSmsCode, server.lastSmsCode(phone));
        type(activity, R.id.pwd_edt, "abc123");
        type(activity, R.id.con_edt, "abc123");
        activity.findViewById(R.id.ivRegister).performClick();
        acceptProtocol();
        waitFor("the registration", activity::isFinishing);
        assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, loginCode(phone, "abc123"));
    }
}
