/*
 * Runs SOSActivity under Robolectric with a befriended user on the server, advancing the main
 * looper's clock to drive the countdown. It checks the results through the API, pull,
 * SharePreferenceUtils and the started intents. One test runs the whole life cycle in order: a
 * cancelled countdown sends nothing, and a full one sends an SOS with the position stored in
 * CacheInteracter. MainActivity's next start then reopens the active screen, and the safe button
 * ends the SOS. stopPush deletes the push alias after the test.
 */
package com.elnorex.phonelocation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.elnorex.phonelocation.AppTestCase;
import com.elnorex.phonelocation.MainActivity;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.interacter.CacheInteracter;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** SOS countdown, send, reopen at start, back refused, "I'm safe", cancel, call 110. */
public class SOSActivityTest extends AppTestCase {

    @After
    public void stopPush() {
        JPushInterface.deleteAlias(RuntimeEnvironment.getApplication(), 1);
    }

    @Test
    public void countdownSendsSosToFriendsUntilSafe() {
        String me = newPhone();
        String meToken = loginApp(me);
        String friend = newPhone();
        String friendToken = registerOther(friend);
        befriend(meToken, friendToken, friend, null, true);
        // Both queues are pulled now so later checks on pull(friend) see only the SOS notices.
        pull(friend);
        pull(me);
        // The SOS sends the cached position, and lastLocation later returns these same values.
        CacheInteracter cache = new CacheInteracter(RuntimeEnvironment.getApplication());
        cache.setLatitude(22.54);
        cache.setLongitude(114.06);
        cache.setAddress("深圳市福田区");

        // cancel before the end: nothing is sent
        ActivityController<SOSActivity> cancelled = Robolectric.buildActivity(SOSActivity.class).setup();
        // The screen is cancelled 3 s in. The 10 s idled after it is destroyed show that no SOS
        // leaves later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        cancelled.get().findViewById(R.id.tvCancelAndSafety).performClick();
        assertTrue(cancelled.get().isFinishing());
        cancelled.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, sosList(friendToken).size());

        // call 110 asks for the permission, then calls
        ActivityController<SOSActivity> controller = Robolectric.buildActivity(SOSActivity.class).setup();
        SOSActivity sos = controller.get();
        // a volume key is not back: the countdown goes on
        sos.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(sos.isFinishing());
        sos.findViewById(R.id.tvCallPolice).performClick();
        // The click asks for CALL_PHONE. Granting it and passing the result back makes the
        // activity start ACTION_CALL to tel:110, compared as action and data joined by a space.
        ShadowActivity.PermissionsRequest ask = shadowOf(sos).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, ask.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        sos.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(sos).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:110", call.getAction() + " " + call.getData());

        // the countdown ends in an SOS with the cached position, queued for the friend
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10600));
        TextView button = sos.findViewById(R.id.tvCancelAndSafety);
        waitFor("the SOS answer", () -> "我已安全".equals(button.getText().toString()));
        // is_sos is true while the SOS is active and false after the safe click.
        assertTrue((boolean) SharePreferenceUtils.get("is_sos", false));
        JsonObject last = api(friendToken, "lastLocation", otherUser(me)).getAsJsonObject("data");
        // Compared with a 1e-9 tolerance because the value comes back as a double.
        assertEquals(22.54, last.get("latituide").getAsDouble(), 1e-9);
        assertEquals("深圳市福田区", last.get("address").getAsString());
        JsonArray sent = sosList(friendToken);
        assertEquals(1, sent.size()); // the cancelled countdown sent nothing
        assertEquals("PENDING", sent.get(0).getAsJsonObject().get("status").getAsString());
        // The friend's notices carry HELP_ME here and I_SAFE after the safe click.
        assertTrue(pull(friend).contains("HELP_ME"));

        // back is refused while the SOS is active
        sos.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(sos.isFinishing());
        assertEquals("请将状态设置我已安全", ShadowToast.getTextOfLatestToast());

        // the app's next start reopens the SOS screen in its active state
        controller.pause().stop().destroy();
        bindLocationService();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent started;
        // Queued intents with no component are skipped until the first one that names an activity.
        do {
            started = shadowOf(main.get()).getNextStartedActivity();
        } while (started.getComponent() == null);
        assertEquals(SOSActivity.class.getName(), started.getComponent().getClassName());
        // Built with the intent MainActivity sent, so the screen opens in its active state.
        ActivityController<SOSActivity> reopened = Robolectric.buildActivity(SOSActivity.class, started).setup();
        TextView safe = reopened.get().findViewById(R.id.tvCancelAndSafety);
        assertEquals("我已安全", safe.getText().toString());

        // "I'm safe" clears the SOS on the server and the flag
        safe.performClick();
        // The screen finishing shows that the server took the safe call.
        waitFor("the safe answer", reopened.get()::isFinishing);
        assertFalse((boolean) SharePreferenceUtils.get("is_sos", true));
        assertEquals("SAFE", sosList(friendToken).get(0).getAsJsonObject().get("status").getAsString());
        assertTrue(pull(friend).contains("I_SAFE"));
        reopened.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    /**
     * A body naming another user, as lastLocation takes it here.
     */
    private static JsonObject otherUser(String name) {
        JsonObject body = new JsonObject();
        body.addProperty("otherUserName", name);
        return body;
    }

    /**
     * The data array from receivedSosList for the token's user; its size counts the SOS calls that
     * user received.
     */
    private static JsonArray sosList(String token) {
        return api(token, "receivedSosList", new JsonObject()).getAsJsonArray("data");
    }
}
