/*
 * Exercises the Me tab of MainActivity and the screens it opens, and also builds the About, Share
 * and Setting1Activity screens on their own. Tests log in a fresh number, then either build
 * MainActivity with main() and reach the Me fragment's view with meTab(), or build a screen
 * directly. Server state is checked with api calls using the user's token rather than trusting
 * labels. Dialog buttons go through tap(), which asserts the label before clicking, so a reordered
 * dialog fails loudly. Asynchronous results are awaited with waitFor conditions.
 */
package com.elnorex.phonelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnorex.phonelocation.activity.AboutActivity;
import com.elnorex.phonelocation.activity.EmergencyContactActivity;
import com.elnorex.phonelocation.activity.FeedbackActivity;
import com.elnorex.phonelocation.activity.LoginActivity;
import com.elnorex.phonelocation.activity.ProtocolActivity;
import com.elnorex.phonelocation.activity.Setting1Activity;
import com.elnorex.phonelocation.activity.ShareActivity;
import com.elnorex.phonelocation.dialog.DialogInputPassword;
import com.elnorex.phonelocation.fragment.SettingFragment;
import com.elnorex.phonelocation.interacter.CacheInteracter;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Me (SettingFragment), About, Share app, Settings (Setting1Activity). */
public class SettingsTest extends AppTestCase {

    /** The Me tab's view (the home tab holds views with the same ids). */
    private static View meTab(MainActivity activity) {
        // Clicking and idling the main looper commits the tab switch, so the SettingFragment
        // exists and has a view before the search below. Callers then look up ids inside that view
        // only.
        activity.findViewById(R.id.menu_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingFragment) {
                return fragment.getView();
            }
        }
        // Reached only when no SettingFragment has been added to the manager.
        throw new AssertionError("no SettingFragment");
    }

    /**
     * Binds the location service first, then runs the full create, start and resume lifecycle.
     */
    private static MainActivity main() {
        bindLocationService();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Delegates to the View overload, with the activity's decor view as the search root.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads the sharing flag stored on the server, so switch changes are checked against saved
     * state and not just the label.
     */
    private static boolean shared(String token) {
        return api(token, "isUserLocationShared", new JsonObject()).get("data").getAsBoolean();
    }

    /**
     * Pops the next started intent from the activity's shadow. Each call consumes one intent, so a
     * loop must call it once per click, and a click that started nothing fails with a
     * NullPointerException.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Taps a button of the latest dialog, found by its text. */
    private static void tap(int id, String label) {
        // getLatestDialog is the last dialog shown, so this must run right after the click that
        // opens the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView button = dialog.findViewById(id);
        assertEquals(label, button.getText().toString());
        button.performClick();
    }

    @Test
    public void meShowsAccountSwitchesSharingAndOpensEntries() {
        String phone = newPhone();
        String token = loginApp(phone);
        // Sharing is switched off on the server before the activity starts, so the first label can
        // only come from the server's answer, which is why the test waits for it.
        api(token, "setShareMyLocation", "{\"share\":false}");
        MainActivity activity = main();
        View me = meTab(activity);
        assertEquals("账号：" + phone, text(me, R.id.tvName));
        waitFor("the server's state", () -> "（拒绝好友看您位置）".equals(text(me, R.id.tvTrackSwitchDescribe)));

        // Turning sharing on needs no confirmation. Turning it off opens a dialog whose first
        // button has to be confirmed.
        me.findViewById(R.id.ivTrackSwitch).performClick();
        waitFor("sharing on", () -> "（好友能看您位置）".equals(text(me, R.id.tvTrackSwitchDescribe)));
        assertTrue(shared(token));
        me.findViewById(R.id.ivTrackSwitch).performClick();
        tap(R.id.tvDialogOne, "是");
        waitFor("sharing off", () -> "（拒绝好友看您位置）".equals(text(me, R.id.tvTrackSwitchDescribe)));
        assertFalse(shared(token));

        // Entries and screens are parallel arrays: the i-th click must start the i-th activity.
        // next() consumes each intent, so a click that started the wrong screen or none shows up
        // as a mismatch.
        int[] entries = {R.id.protocolRelative, R.id.share, R.id.ivSetting, R.id.emergencyContact, R.id.feedback, R.id.aboutRelative};
        Class<?>[] screens = {ProtocolActivity.class, ShareActivity.class, Setting1Activity.class,
                EmergencyContactActivity.class, FeedbackActivity.class, AboutActivity.class};
        for (int i = 0; i < entries.length; i++) {
            me.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), next(activity));
        }
        me.findViewById(R.id.comment).performClick();
        // The rating entry is an implicit ACTION_VIEW to a market URI built from the package name,
        // not one of the app's own activities.
        Intent rating = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rating.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), rating.getDataString());
    }

    @Test
    public void sharingAnswersAfterLeavingTheMeTab() {
        String token = loginApp(newPhone());
        bindLocationService();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // The first activity asks for isUserLocationShared when the tab opens and is destroyed by
        // the third argument. A second activity is then built to show that the app still works
        // afterwards.
        answerAfterLeaving("isUserLocationShared", () -> meTab(first.get()), () -> first.pause().stop().destroy());

        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        View me = meTab(second.get());
        // A fresh account shares by default, so the second activity must show the sharing-on label
        // once the server answers.
        waitFor("the server's state", () -> "（好友能看您位置）".equals(text(me, R.id.tvTrackSwitchDescribe)));
        answerAfterLeaving("setShareMyLocation", () -> {
            me.findViewById(R.id.ivTrackSwitch).performClick();
            tap(R.id.tvDialogOne, "是");
        }, () -> second.pause().stop().destroy());
        // The off request still takes effect on the server even though its screen was destroyed.
        assertFalse(shared(token));
    }

    @Test
    public void meLogoutClearsStateAndOpensLogin() {
        loginApp(newPhone());
        MainActivity activity = main();
        View me = meTab(activity);
        // A CacheInteracter and two preference keys are filled before logout, so the test can
        // prove that each kind of stored state is wiped, not only the login.
        CacheInteracter cache = new CacheInteracter(activity);
        cache.setAddress("深圳");
        cache.setLatitude(22.5);
        SharePreferenceUtils.put("is_sos", true);
        SharePreferenceUtils.put("save_time", 1L);
        me.findViewById(R.id.tvLogout).performClick();
        tap(R.id.tvDialogOne, "退出");
        assertEquals(LoginActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
        // The stored user name, cached address and latitude come back empty or 0.0. is_sos is
        // stored as false, since the true default is not returned, while save_time is removed
        // because its -1 default comes back.
        assertEquals("", CacheUtils.getUserPassword().getUserName());
        assertEquals("", cache.getAddress());
        assertEquals(0.0, cache.getLatitude(), 0);
        assertFalse((boolean) SharePreferenceUtils.get("is_sos", true));
        assertEquals(-1L, SharePreferenceUtils.get("save_time", -1L));
    }

    @Test
    public void aboutShowsVersionAndHidesAnEmptyQq() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V26", text(about, R.id.tvVersionName));
        assertEquals("客服QQ：10001", text(about, R.id.tvQQ));
        assertEquals(View.VISIBLE, about.findViewById(R.id.tvQQ).getVisibility());

        // Changing the package metadata through the package manager shadow only affects activities
        // built afterwards, so a new AboutActivity is built. A single space must count as empty
        // and hide the QQ row.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(about.getPackageName()).applicationInfo.metaData.putString("CUSTOMER_SERVICE_QQ", " ");
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(View.GONE, about.findViewById(R.id.tvQQ).getVisibility());
    }

    /**
     * Copies the bitmap's pixels row by row, with a stride equal to the width, into an ARGB array.
     * It wraps them as a luminance source and decodes with ZXing. It throws if the drawable is not
     * a BitmapDrawable or holds no readable code.
     */
    private static String qrText(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void shareShowsQrOfDownloadUrlOrAppNameAndSharesImage() throws Exception {
        // Before any login the QR code holds the app name; after login it holds the download URL
        // from the server, so its content depends on login state.
        Activity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        ImageView qr = share.findViewById(R.id.ivQrCode);
        waitFor("the QR code", () -> qr.getDrawable() instanceof BitmapDrawable);
        assertEquals("手机定位", qrText(qr));

        loginApp(newPhone());
        Activity loggedIn = Robolectric.buildActivity(ShareActivity.class).setup().get();
        ImageView url = loggedIn.findViewById(R.id.ivQrCode);
        waitFor("the QR code", () -> url.getDrawable() instanceof BitmapDrawable);
        assertEquals("http://127.0.0.1:18080/download", qrText(url));
        loggedIn.findViewById(R.id.tvShare).performClick();
        Intent chooser = shadowOf(loggedIn).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    @Test
    public void settingsAgreementsLogoutAndDeleteAccount() {
        String phone = newPhone();
        loginApp(phone);
        // The two agreement rows start the same kind of screen and differ only in the isPrivacy
        // extra, false for the protocol row and true for the privacy row.
        Setting1Activity activity = Robolectric.buildActivity(Setting1Activity.class).setup().get();
        activity.findViewById(R.id.protocolRelative).performClick();
        assertFalse(shadowOf(activity).getNextStartedActivity().getBooleanExtra("isPrivacy", false));
        activity.findViewById(R.id.privacyRelative).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("isPrivacy", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvLogout).getVisibility());
        activity.findViewById(R.id.tvLogout).performClick();
        tap(R.id.tvDialogOne, "退出");
        assertEquals(LoginActivity.class.getName(), next(activity));

        // A second fresh account is needed because the first one has just logged out.
        phone = newPhone();
        loginApp(phone);
        activity = Robolectric.buildActivity(Setting1Activity.class).setup().get();
        activity.findViewById(R.id.tvDeleteAccount).performClick();
        tap(R.id.tvDialogOne, "立即注销");
        String right = "pw" + phone;
        // A wrong password must leave the dialog open with the server's refusal toast. Only the
        // right one, pw followed by the phone number, closes it and leads to the login screen.
        DialogInputPassword password = (DialogInputPassword) ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.etName)).setText("wrong1");
        password.findViewById(R.id.tvConfirm).performClick();
        waitFor("the server's refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(password.isShowing());
        ((EditText) password.findViewById(R.id.etName)).setText(right);
        password.findViewById(R.id.tvConfirm).performClick();
        waitFor("the deletion", () -> !password.isShowing());
        assertEquals(LoginActivity.class.getName(), next(activity));
        assertEquals("", CacheUtils.getUserPassword().getUserName());
        JsonObject login = new JsonObject();
        login.addProperty("userName", phone);
        login.addProperty("password", "pw" + phone);
        // Logging in with the old credentials now returns code 1, which confirms the account was
        // removed and not just logged out.
        assertEquals(1, api(null, "registerLogin", login).get("code").getAsInt());
    }

    @Test
    public void settingsHideLogoutUnderAutoLogin() {
        // Auto-login is on only for the login call and is restored in finally. The Settings screen
        // built afterwards must still hide logout, following the value seen at login.
        server.setConfig("system_auto_login", "true");
        try {
            loginApp(newPhone());
        } finally {
            server.setConfig("system_auto_login", "false");
        }
        Activity activity = Robolectric.buildActivity(Setting1Activity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.tvLogout).getVisibility());
    }
}
