/*
 * Drives MainActivity under Robolectric while a second registered user calls the server's API,
 * then finds and clicks the dialogs those calls raise on this phone and checks the answers through
 * the API and pull. setUp logs this phone in and registers a friend before every test. Every
 * activity a test starts goes through start, which records its controller so tearDown can pause,
 * stop and destroy them newest first. Dialogs are found by their text: dialogs scans the dialogs
 * Robolectric saw shown for a showing one whose view tree holds the text, and dialog waits until
 * exactly one such dialog exists.
 */
package com.elnorex.phonelocation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnorex.phonelocation.AppTestCase;
import com.elnorex.phonelocation.MainActivity;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.adapter.SosMessageAdapter;
import com.elnorex.phonelocation.net.net.constants.SosStatusEnum;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;

/** Push notices: the other phone's calls reach the app through the push stand-in, NoticeManager and BaseActivity's dialogs. */
public class PushNoticeTest extends AppTestCase {
    /**
     * Controllers in start order. tearDown walks the list backwards, so a screen started over
     * MainActivity is destroyed before it.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * The logged-in phone number; the notices in every test are addressed to it.
     */
    private String me;
    private String meToken;
    /**
     * A second registered user whose API calls raise the notices on this phone.
     */
    private String friend;
    private String friendToken;
    /**
     * Set by startMain and null until a test calls it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        me = newPhone();
        meToken = loginApp(me);
        friend = newPhone();
        friendToken = registerOther(friend);
        bindLocationService();
        // Both location permissions are granted before any activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // Deletes the push alias through the JPush API, with sequence 1, before the activities are
        // torn down.
        JPushInterface.deleteAlias(RuntimeEnvironment.getApplication(), 1);
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).pause().stop().destroy();
        }
    }

    @Test
    public void followRequestAnsweredFromDialogAndAnswersShown() {
        // MainActivity is started first so it is in front when the request's notice arrives.
        startMain();
        api(friendToken, "requestFriend", body("otherUserName", me));
        // Confirming accepts the request, and the test waits until the friend's follow list holds
        // this phone.
        click(dialog(friend + "正在请求关注你"), R.id.tvHintConfirm);
        waitFor("the friend's list", () -> api(friendToken, "attentionFriendList", "{}").toString().contains(me));
        // The quotes are escaped twice because the notice's JSON sits as a string inside the
        // pulled JSON text.
        assertTrue(pull(friend).contains("\\\"requestStatus\\\":\\\"ACCEPT\\\""));

        String other = newPhone();
        String otherToken = registerOther(other);
        api(otherToken, "requestFriend", body("otherUserName", me));
        // Cancelling denies the request: the other user's follow list stays empty, and its content
        // prints as [].
        click(dialog(other + "正在请求关注你"), R.id.tvHintCancel);
        waitFor("the denial", () -> pull(other).contains("\\\"requestStatus\\\":\\\"DENIED\\\""));
        assertEquals("[]", api(otherToken, "attentionFriendList", "{}").getAsJsonObject("data").get("content").toString());

        // my request to other: accepted, then a third user's denial
        befriend(meToken, otherToken, other, null, false);
        // dialog fails unless exactly one showing dialog holds the text, so this line alone checks
        // the accepted notice.
        dialog("你的关注请求已被(" + other + ")通过");
        String third = newPhone();
        String thirdToken = registerOther(third);
        api(meToken, "requestFriend", body("otherUserName", third));
        // The third user's first pending request is this phone's. Its id is sent back with agree
        // false to deny it.
        JsonObject pending = api(thirdToken, "getRequestAddList", "{}").getAsJsonObject("data")
                .getAsJsonArray("content").get(0).getAsJsonObject();
        JsonObject deny = body("agree", "false");
        deny.addProperty("id", pending.get("id").getAsLong());
        api(thirdToken, "processRequest", deny);
        dialog("你的关注请求已被(" + third + ")拒绝");
    }

    @Test
    public void sosOpensPositionAndSafeRefreshesMessages() {
        // pull(me) takes the notices queued by the befriending, so they don't raise dialogs once
        // MainActivity starts.
        befriend(meToken, friendToken, friend, null, true);
        pull(me);
        startMain();
        // Opens the message tab so its SOS list is on screen when the safe notice refreshes it.
        main.findViewById(R.id.menu_message).performClick();

        // The keys are spelled latituide and logituide as the request sends them. Latitude goes as
        // the string 22.54 and longitude as the number 114.06.
        JsonObject sos = body("latituide", "22.54");
        sos.addProperty("logituide", 114.06);
        api(friendToken, "sendSos", sos);
        click(dialog(friend + "正在向你求助"), R.id.tvHintConfirm);
        // Confirming the SOS dialog starts LocationActivity with the friend's number as
        // EXTRA_BEAN. The test builds that activity itself to check that the SOS hint is visible.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(friend, view.getStringExtra(LocationActivity.EXTRA_BEAN));
        Activity location = start(view);
        assertEquals(View.VISIBLE, location.findViewById(R.id.llSosHint).getVisibility());

        api(friendToken, "sendISafe", "{}");
        dialog(friend + "已安全");
        // The list counts as refreshed when the adapter holds exactly one SOS and its status is
        // SAFE. getDatas may be null before the first load.
        waitFor("the refreshed SOS list", () -> {
            RecyclerView sosList = main.findViewById(R.id.recyclerSos);
            SosMessageAdapter adapter = (SosMessageAdapter) sosList.getAdapter();
            return adapter.getDatas() != null && adapter.getDatas().size() == 1
                    && adapter.getDatas().get(0).getStatus() == SosStatusEnum.SAFE;
        });
    }

    @Test
    public void locationAskAnsweredAndAnswerOpensPosition() {
        befriend(meToken, friendToken, friend, null, true);
        pull(me);
        startMain();
        api(friendToken, "askForFriendLocation", body("targetUserName", me));
        // tvDialogOne allows and tvDialogTwo refuses. Each answer reaches the friend's queue as
        // agreement true or false.
        click(dialog(friend + " 请求获取您的位置，是否允许"), R.id.tvDialogOne);
        waitFor("the allowed answer", () -> pull(friend).contains("\\\"agreement\\\":true"));
        api(friendToken, "askForFriendLocation", body("targetUserName", me));
        click(dialog(friend + " 请求获取您的位置，是否允许"), R.id.tvDialogTwo);
        waitFor("the refused answer", () -> pull(friend).contains("\\\"agreement\\\":false"));

        api(meToken, "askForFriendLocation", body("targetUserName", friend));
        // pull returns a JSON array of strings. The first string is parsed again, and the
        // requestCode in its data is the code the friend replies with.
        JsonObject ask = JsonParser.parseString(JsonParser.parseString(pull(friend)).getAsJsonArray()
                .get(0).getAsString()).getAsJsonObject().getAsJsonObject("data");
        JsonObject reply = body("targetUserName", me);
        reply.addProperty("replyCode", ask.get("requestCode").getAsInt());
        reply.addProperty("allow", true);
        // The test expects code 0 back from the reply.
        assertEquals(0, api(friendToken, "replyAskForFriendLocation", reply).get("code").getAsInt());
        // Confirming the agreement dialog must start LocationActivity for the friend.
        click(dialog(friend + " 同意了您的查看位置请求"), R.id.tvDialogOne);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(friend, view.getStringExtra(LocationActivity.EXTRA_BEAN));
    }

    @Test
    public void sharingOffClosesFriendScreens() {
        befriend(meToken, friendToken, friend, null, true);
        pull(me);
        startMain();
        // Three friend screens are started over MainActivity, each through its startIntent and
        // then built by start.
        LocationActivity.startIntent(main, friend, friend);
        Activity location = start(shadowOf(main).getNextStartedActivity());
        HistoryActivity.startIntent(main, friend, friend, null);
        Activity history = start(shadowOf(main).getNextStartedActivity());
        ChangeNameActivity.startIntent(main, friend, "name");
        Activity changeName = start(shadowOf(main).getNextStartedActivity());

        api(friendToken, "setShareMyLocation", body("share", "false"));
        // One sharing-off call must bring one dialog for each of the three open screens. Clicking
        // each dialog finishes its screen, and HistoryActivity and ChangeNameActivity finish with
        // RESULT_OK.
        waitFor("three dialogs", () -> dialogs("关闭了开放位置").size() == 3);
        for (Dialog dialog : dialogs("关闭了开放位置")) {
            click(dialog, R.id.tvDialogOne);
        }
        assertTrue(location.isFinishing() && history.isFinishing() && changeName.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
        assertEquals(Activity.RESULT_OK, shadowOf(changeName).getResultCode());
    }

    /**
     * Drains every intent MainActivity queued while starting, so a later getNextStartedActivity
     * sees only what the test itself caused.
     */
    private void startMain() {
        main = (MainActivity) start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the start's own permission requests
        }
    }

    /**
     * Builds and sets up the activity named by the intent's component, passing the intent along so
     * its extras arrive, and records the controller for tearDown. An unknown class fails the test
     * as an AssertionError.
     */
    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) {
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            controllers.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds a one-property JSON object with a string value. Number and boolean properties are
     * added afterwards with addProperty.
     */
    private static JsonObject body(String key, String value) {
        JsonObject body = new JsonObject();
        body.addProperty(key, value);
        return body;
    }

    /**
     * Clicks the view in the dialog and asserts that the click dismissed the dialog.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        assertTrue(!dialog.isShowing());
    }

    /** Waits for the one showing dialog that holds the text. */
    private static Dialog dialog(String text) {
        // Zero dialogs or several holding the same text both keep the wait from ending.
        waitFor("a dialog with " + text, () -> dialogs(text).size() == 1);
        return dialogs(text).get(0);
    }

    private static List<Dialog> dialogs(String text) {
        List<Dialog> found = new ArrayList<>();
        // Dismissed dialogs stay in Robolectric's shown list, so each one is checked for
        // isShowing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && holds(dialog.getWindow().getDecorView(), text)) {
                found.add(dialog);
            }
        }
        return found;
    }

    /**
     * Depth-first search that returns true as soon as any TextView at any depth contains the text;
     * a view that is neither a TextView nor a ViewGroup gives false.
     */
    private static boolean holds(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
