/*
 * Exercises the screens for one friend: current position, SOS position, day tracks, friend
 * settings and rename, all against the test server. The @Before step creates two fresh accounts
 * and befriends them, so tests share no server state. Positions are pushed through friendAt,
 * screens are opened from a bare host activity with each screen's startIntent helper, and start
 * checks the intent's target first. Several assertions read map overlays by index, which assumes a
 * fixed drawing order.
 */
package com.elnorex.phonelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.elnorex.phonelocation.activity.ChangeNameActivity;
import com.elnorex.phonelocation.activity.FriendSettingActivity;
import com.elnorex.phonelocation.activity.HistoryActivity;
import com.elnorex.phonelocation.activity.LocationActivity;
import com.elnorex.phonelocation.activity.PanoramaActivity;
import com.elnorex.phonelocation.dialog.MapTipsDialog;
import com.google.gson.JsonObject;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Friend's position, track, friend settings, rename. */
public class FriendLocationTest extends AppTestCase {
    /**
     * Set anew by friends() before each test; the tokens authorise api calls as either side.
     */
    private String friend;
    private String myToken;
    private String friendToken;

    @Before
    public void friends() {
        String me = newPhone();
        friend = newPhone();
        myToken = loginApp(me);
        friendToken = registerOther(friend);
        befriend(myToken, friendToken, friend, "老王", true);
    }

    /**
     * Posts one point as the friend through the named API method, e.g. addLocation or sendSos, and
     * requires code 0. The field keys are spelled as the server expects. Longitude is fixed, so
     * tests tell points apart by latitude alone.
     */
    private void friendAt(String method, double lat, String address) {
        JsonObject point = new JsonObject();
        point.addProperty("latituide", lat);
        point.addProperty("logituide", 116.404);
        point.addProperty("address", address);
        assertEquals(0, api(friendToken, method, point).get("code").getAsInt());
    }

    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Failing on a wrong component name here gives a clear message instead of silently building
     * the wrong screen from the intent.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private LocationActivity openLocation(long friendshipId) {
        Activity host = host();
        LocationActivity.startIntent(host, friend, "老王", friend, friendshipId);
        // getNextStartedActivity consumes the recorded intent, so each openLocation call needs its
        // own host.
        return start(LocationActivity.class, shadowOf(host).getNextStartedActivity());
    }

    private static BaiduMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.bmapView)).getMap();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the latest dialog only if it is showing and its tvDialogContent contains part.
     * Otherwise it returns null, including when the dialog has no such view, so it can serve
     * directly as a waitFor condition.
     */
    private static Dialog textDialog(String part) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog == null ? null : dialog.findViewById(R.id.tvDialogContent);
        return content != null && dialog.isShowing() && content.getText().toString().contains(part) ? dialog : null;
    }

    @Test
    public void friendPositionWithNavigationPanoramaTrackSettingsAndClosing() {
        friendAt("addLocation", 39.905, "北京市西城区");
        // The later point must win: the screen is expected to show the newest address and latitude
        // 39.915.
        friendAt("addLocation", 39.915, "北京市东城区");
        LocationActivity activity = openLocation(7);
        waitFor("the friend's address", () -> text(activity, R.id.tvAddress).equals("北京市东城区"));
        // Time label format: the fixed prefix, then year-month-day and hours:minutes, with no
        // seconds.
        assertTrue(text(activity, R.id.tvLocationTime).matches("位置时间:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals(39.915, ((Marker) map(activity).getOverlays().get(0)).getPosition().latitude, 1e-9);
        assertEquals(18f, map(activity).getMapStatus().zoom, 0);

        activity.findViewById(R.id.navi).performClick();
        // Navigation only opens MapTipsDialog; no activity is started for it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MapTipsDialog);
        activity.findViewById(R.id.panorama).performClick();
        start(PanoramaActivity.class, shadowOf(activity).getNextStartedActivity());
        // The panorama for this position has no street view, so PanoramaActivity reports its
        // load-error toast.
        waitFor("the panorama's load error", () -> "加载错误，该位置没有街景图".equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.switchover).performClick();
        // switchover starts an activity for a result, using the JUMPCODE request code.
        assertEquals(LocationActivity.JUMPCODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.findViewById(R.id.setting).performClick();
        assertEquals(FriendSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.setTabSelection("轨迹");
        // The track tab draws one line and two markers, hence three overlays.
        waitFor("the track tab's line and markers", () -> map(activity).getOverlays().size() == 3);
        assertEquals("历史轨迹", text(activity, R.id.toolbar_title));
        // a volume key is not back: the track tab stays
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("历史轨迹", text(activity, R.id.toolbar_title));

        // Registering the push alias lets the server's sharing-off notice reach this device. The
        // finally block removes the alias even if the wait fails, so later tests get no stray
        // notices.
        PhoneLocationJpushManager.registerJpushManager(activity.getApplicationContext());
        try {
            assertEquals(0, api(friendToken, "setShareMyLocation", "{\"share\":false}").get("code").getAsInt());
            waitFor("the sharing-off notice", () -> textDialog("关闭了开放位置") != null);
        } finally {
            JPushInterface.deleteAlias(activity.getApplicationContext(), 1);
        }
        // Confirming the notice closes the friend's position screen.
        textDialog("关闭了开放位置").findViewById(R.id.tvDialogOne).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sosViewShowsTheHelpPositionOfAFriendWhoDoesNotShare() {
        // Sharing is off before the SOS, so the SOS view is the only way the position can be
        // shown.
        api(friendToken, "setShareMyLocation", "{\"share\":false}");
        friendAt("sendSos", 31.236, "上海市黄浦区");
        // A friendship id of -1 opens the SOS variant: no settings button, and the help hint names
        // the friend's phone.
        LocationActivity activity = openLocation(-1);
        waitFor("the SOS position", () -> text(activity, R.id.tvAddress).equals("上海市黄浦区"));
        assertEquals(View.GONE, activity.findViewById(R.id.setting).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llSosHint).getVisibility());
        assertEquals(friend + " 向你求助时的位置信息", text(activity, R.id.tvSosHint));
    }

    @Test
    public void trackOfTodayWithMarkersAndZoomThenEmptyYesterday() {
        // Three points: the first and last become the markers, and the centre latitude is (39.900
        // + 39.927) / 2 = 39.9135.
        friendAt("addLocation", 39.900, "起点");
        friendAt("addLocation", 39.910, "途中");
        friendAt("addLocation", 39.927, "终点");
        Activity host = host();
        HistoryActivity.startIntent(host, friend, "老王", null);
        HistoryActivity history = start(HistoryActivity.class, shadowOf(host).getNextStartedActivity());
        waitFor("today's track", () -> map(history).getOverlays().size() == 3);
        assertEquals(3, ((Polyline) map(history).getOverlays().get(0)).getPoints().size());
        assertEquals(39.900, ((Marker) map(history).getOverlays().get(1)).getPosition().latitude, 1e-9);
        assertEquals(39.927, ((Marker) map(history).getOverlays().get(2)).getPosition().latitude, 1e-9);
        // start and end 3.0 km apart: zoom 13, centred between them
        assertEquals(13f, map(history).getMapStatus().zoom, 0);
        assertEquals(39.9135, map(history).getMapStatus().target.latitude, 1e-9);

        history.findViewById(R.id.tvYesterday).performClick();
        // A day with no points gets a toast and no overlays, so the earlier track must be cleared.
        waitFor("yesterday's empty-day toast", () -> "无昨天的记录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(map(history).getOverlays().isEmpty());
    }

    @Test
    public void settingsPassTheRenameBackAndDeleteTheFriend() {
        LocationActivity location = openLocation(7);
        location.findViewById(R.id.setting).performClick();
        Intent settingsIntent = shadowOf(location).getNextStartedActivity();
        FriendSettingActivity settings = start(FriendSettingActivity.class, settingsIntent);
        settings.findViewById(R.id.changeName).performClick();
        IntentForResult rename = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(1001, rename.requestCode);
        assertEquals(ChangeNameActivity.class.getName(), rename.intent.getComponent().getClassName());
        // Feeds a result straight into onActivityResult; FriendSettingActivity is expected to pass
        // the code 1001 through as its own result.
        shadowOf(settings).receiveResult(rename.intent, 1001, new Intent());
        assertEquals(1001, shadowOf(settings).getResultCode());
        shadowOf(location).receiveResult(settingsIntent, 1001, new Intent());
        assertTrue(location.isFinishing());
        assertEquals(1001, shadowOf(location).getResultCode());

        // The same settings intent builds a fresh instance, since the first one has already
        // handled its result.
        FriendSettingActivity again = start(FriendSettingActivity.class, settingsIntent);
        again.findViewById(R.id.deleteFriend).performClick();
        // Deletion is confirmed through the dialog's first button, then runs on the server before
        // the screen finishes with RESULT_OK.
        textDialog("确定删除").findViewById(R.id.tvDialogOne).performClick();
        waitFor("the deletion", again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        JsonObject check = new JsonObject();
        check.addProperty("otherUserName", friend);
        // isNotFriend answers 0 only when the two are not friends (friends get 102, as
        // InterfaceLayerTest shows), so this confirms the deletion on the server.
        assertEquals(0, api(myToken, "isNotFriend", check).get("code").getAsInt());
    }

    @Test
    public void renameReachesTheServer() {
        Activity host = host();
        ChangeNameActivity.startIntent(host, friend, "老王");
        ChangeNameActivity rename = start(ChangeNameActivity.class, shadowOf(host).getNextStartedActivity());
        EditText name = rename.findViewById(R.id.etName);
        assertEquals("老王", name.getText().toString());
        // A name of only a space is rejected like an empty one.
        name.setText(" ");
        rename.findViewById(R.id.confirm).performClick();
        assertEquals("请输入称呼", ShadowToast.getTextOfLatestToast());
        name.setText("王叔");
        rename.findViewById(R.id.confirm).performClick();
        waitFor("the saved remark", rename::isFinishing);
        assertEquals(1001, shadowOf(rename).getResultCode());
        // The friend is the only entry in the list, so get(0) is the renamed remark.
        assertEquals("王叔", api(myToken, "attentionFriendList", "{}").getAsJsonObject("data")
                .getAsJsonArray("content").get(0).getAsJsonObject().get("friendRemark").getAsString());
    }
}
