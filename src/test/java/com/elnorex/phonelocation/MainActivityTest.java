/*
 * Drives MainActivity under Robolectric against the server reached through the AppTestCase
 * helpers, covering the bottom tabs, the friend-module switch, pending friend requests and an
 * expired token. Each test first logs in a fresh phone number, then main() binds the location
 * service and builds the activity. Tab checks rely on shown(), which finds the single visible
 * fragment in R.id.fragment_container. Every tab click is followed by idling the main looper so
 * the fragment transaction has run before shown() looks.
 */
package com.elnorex.phonelocation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.elnorex.phonelocation.activity.SOSActivity;
import com.elnorex.phonelocation.dialog.HintDialog;
import com.elnorex.phonelocation.fragment.AttentionFragment;
import com.elnorex.phonelocation.fragment.HomeFragment;
import com.elnorex.phonelocation.fragment.MessageFragment;
import com.elnorex.phonelocation.fragment.SettingFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Main tabs. */
public class MainActivityTest extends AppTestCase {

    /**
     * Builds the requestFriend body that asks the user with phone number to to become a friend;
     * the remark is a fixed one-letter value because no test reads it back.
     */
    private static JsonObject friendRequest(String to) {
        JsonObject body = new JsonObject();
        body.addProperty("otherUserName", to);
        body.addProperty("friendRemark", "r");
        return body;
    }

    /**
     * The location service is bound before setup() takes MainActivity through create, start and
     * resume, so each test gets a resumed activity.
     */
    private static MainActivity main() {
        bindLocationService();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the non-hidden fragment in the container, or null if there is none. The inner
     * assertion fails as soon as a second visible one turns up, so tabs must hide fragments rather
     * than stack them.
     */
    private static Fragment shown(MainActivity activity) {
        Fragment visible = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fragment_container && !f.isHidden()) {
                assertTrue("one fragment shown", visible == null);
                visible = f;
            }
        }
        return visible;
    }

    @Test
    public void tabsKeepTheirFragmentsAndCentreOpensSos() throws Exception {
        loginApp(newPhone());
        MainActivity activity = main();
        // Home is visible right after launch. Its instance is kept so the check below can prove
        // that tabs reuse fragments instead of replacing them.
        assertTrue(shown(activity) instanceof HomeFragment);
        Fragment home = shown(activity);
        int[] tabs = {R.id.menu_attention, R.id.menu_message, R.id.menu_me};
        Class<?>[] types = {AttentionFragment.class, MessageFragment.class, SettingFragment.class};
        // The tabs and types arrays are parallel: the i-th click must leave an instance of the
        // i-th type visible. Without the looper idle, the previous fragment would still be the one
        // shown.
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(types[i].isInstance(shown(activity)));
        }
        activity.findViewById(R.id.menu_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame rather than instanceof: going back to home must show the very first
        // HomeFragment. The count of four then confirms one fragment per tab, none added twice.
        assertSame(home, shown(activity));
        assertEquals(4, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.fragment_container).count());

        // The centre button starts SOSActivity instead of switching tabs, so no idle is needed;
        // the started intent is read straight from the activity's shadow.
        activity.findViewById(R.id.menu_center).performClick();
        assertEquals(SOSActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Launching also copies the map style JSON from assets into the files directory; comparing
        // every byte catches a partial or stale copy.
        File style = new File(activity.getFilesDir(), "custom_map_config.json");
        try (InputStream in = activity.getAssets().open("customConfigDir/custom_map_config.json")) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(style.toPath()));
        }
    }

    @Test
    public void friendModuleSwitchHidesTabs() {
        // The module switch is off on the server only during login and is restored in finally so
        // later tests see it on. MainActivity must still act on the value seen at login, hiding
        // the two friend tabs but not the me tab.
        server.setConfig("enable_module_friend_list", "false");
        try {
            loginApp(newPhone());
        } finally {
            server.setConfig("enable_module_friend_list", "true");
        }
        MainActivity activity = main();
        assertEquals(View.GONE, activity.findViewById(R.id.menu_attention).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.menu_message).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_me).getVisibility());
    }

    @Test
    public void pendingRequestsAnsweredOneDialogAtATime() {
        // B asks first and A asks twice, yet the steps expect A's dialog first, then B's, and only
        // one dialog per sender.
        String me = newPhone();
        String a = newPhone();
        String b = newPhone();
        String tokenA = registerOther(a);
        String tokenB = registerOther(b);
        String myToken = loginApp(me);
        api(tokenB, "requestFriend", friendRequest(me));
        api(tokenA, "requestFriend", friendRequest(me));
        api(tokenA, "requestFriend", friendRequest(me));
        pull(me); // takes their push copies, so only the pending list opens dialogs

        main();
        List<Dialog> answered = new ArrayList<>();
        String[][] steps = {{a, "同意"}, {b, "不同意"}};
        for (String[] step : steps) {
            // A dialog counts only if it is a HintDialog not yet answered, since getLatestDialog
            // keeps returning the dismissed one until the next is shown.
            waitFor("a request dialog", () -> ShadowDialog.getLatestDialog() instanceof HintDialog
                    && !answered.contains(ShadowDialog.getLatestDialog()));
            Dialog dialog = ShadowDialog.getLatestDialog();
            answered.add(dialog);
            assertEquals(step[0] + "正在请求关注你", ((TextView) dialog.findViewById(R.id.tvHintContent)).getText().toString());
            // The label picks the button: the accept label maps to tvHintConfirm and anything else
            // to tvHintCancel. The text is checked before the click, so swapped buttons fail here.
            int id = "同意".equals(step[1]) ? R.id.tvHintConfirm : R.id.tvHintCancel;
            assertEquals(step[1], ((TextView) dialog.findViewById(id)).getText().toString());
            dialog.findViewById(id).performClick();
            assertFalse(dialog.isShowing());
        }
        // Answers reach the server asynchronously, so the test waits until no REQUEST status is
        // left before comparing the whole list.
        waitFor("both answers on the server", () -> !statuses(myToken).contains("REQUEST"));
        assertEquals(List.of("ACCEPT", "DENIED"), statuses(myToken));
        // Exactly two HintDialogs were ever shown, so A's repeated request did not open a second
        // dialog.
        assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof HintDialog).count());
    }

    /**
     * Collects requestStatus from each entry of the getAllRequestList content array, in server
     * order; an empty array gives an empty list.
     */
    private static List<String> statuses(String token) {
        List<String> list = new ArrayList<>();
        JsonArray content = api(token, "getAllRequestList", new JsonObject()).getAsJsonObject("data").getAsJsonArray("content");
        for (JsonElement e : content) {
            list.add(e.getAsJsonObject().get("requestStatus").getAsString());
        }
        return list;
    }

    @Test
    public void expiredTokenShowsToast() {
        String phone = newPhone();
        String token = loginApp(phone);
        // the account is gone on the server: its token answers 900
        assertEquals(0, api(token, "deleteUserBySelf", "{\"password\":\"pw" + phone + "\"}").get("code").getAsInt());
        // Opening the attention tab makes the app use the dead token. The test waits only for the
        // expiry toast, not for any particular request.
        main().findViewById(R.id.menu_attention).performClick();
        waitFor("the token toast", () -> "登录失效，请退出重新登录！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
