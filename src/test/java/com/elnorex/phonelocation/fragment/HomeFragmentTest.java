/*
 * Drives MainActivity's home screen under Robolectric, feeding it last-known GPS fixes through the
 * shadow LocationManager. It covers the marker and map centre, the uploads to the server, the
 * GPS-off prompt, the upload LocationService asks for while the screen is stopped, the
 * locate-by-phone checks, and a fix that arrives after the screen is gone. Looper time is advanced
 * with idleFor to reach the timed steps. startMain grants the location permissions and binds the
 * service before building MainActivity, and closeMain destroys it unless a test already did.
 */
package com.elnorex.phonelocation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.elnorex.phonelocation.AppTestCase;
import com.elnorex.phonelocation.MainActivity;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.AddFriendActivity;
import com.elnorex.phonelocation.activity.AddressActivity;
import com.elnorex.phonelocation.activity.LocationShareActivity;
import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Home screen and the hand-over to LocationService. */
public class HomeFragmentTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow supplies the fixes and the GPS provider's on or off state.
     */
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private ActivityController<MainActivity> main;

    @After
    public void closeMain() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /**
     * Sets the GPS provider's last known location, carrying province, city and address as extras
     * with the fix.
     */
    private void setFix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        Bundle extras = new Bundle();
        extras.putString("province", "广东省");
        extras.putString("city", "深圳市");
        extras.putString("address", "广东省深圳市福田区福华路");
        fix.setExtras(extras);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * The permissions and the service binding come before setup, so MainActivity starts with both
     * in place.
     */
    private MainActivity startMain() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        bindLocationService();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    /**
     * The data of this user's lastLocation answer, which is the latest upload the server holds.
     */
    private static JsonObject lastUpload(String token) {
        return api(token, "lastLocation", "{}").getAsJsonObject("data");
    }

    @Test
    public void fixShowsMarkerUploadsOnMoveAndServiceAsksWhileStopped() {
        String phone = newPhone();
        String token = loginApp(phone);
        // GPS is reported off here, which is what brings the GPS prompt confirmed further down.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        setFix(22.5400, 114.0500);
        MainActivity activity = startMain();
        BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();

        waitFor("the first fix's marker", () -> map.getOverlays().size() == 1);
        // Comparing the toString forms means the centre must match the fix's 22.54, 114.05.
        assertEquals(new LatLng(22.54, 114.05).toString(), map.getMapStatus().target.toString());
        // The test treats code 0 from lastLocation as proof that an upload exists.
        waitFor("the first upload", () -> api(token, "lastLocation", "{}").get("code").getAsInt() == 0);
        assertEquals(22.54, lastUpload(token).get("latituide").getAsDouble(), 1e-9);
        waitFor("the free-city answer", () -> (Boolean) SharePreferenceUtils.get("save_is_city_free", false));

        // GPS prompt -> location settings; back with GPS on, a 550 m move within 60 s re-centres but doesn't upload
        confirm("您的GPS未打开，不能进行定位，请打开GPS");
        // Confirming the prompt opens the system location settings. Their result is returned with
        // GPS on and a fix 0.005 degrees further north.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        setFix(22.5450, 114.0500);
        shadowOf(activity).receiveResult(settings, 0, null);
        waitFor("the re-centred map", () -> map.getMapStatus().target.latitude == 22.545);
        // uploadTime is kept so the later time-only update can be told apart.
        long uploadTime = lastUpload(token).get("locationTime").getAsLong();
        assertEquals(22.54, lastUpload(token).get("latituide").getAsDouble(), 1e-9);

        // Ten minutes of looper time must bring an upload with a newer locationTime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        waitFor("the 10-minute time update", () -> lastUpload(token).get("locationTime").getAsLong() > uploadTime);

        // home screen stopped: LocationService asks for a fix after a minute; the last upload was over 60 s ago
        main.pause().stop();
        setFix(22.5500, 114.0500);
        // Backdating save_time by 61000 ms makes the last upload older than 60 s when the service
        // asks, so the fix at 22.55 is uploaded.
        SharePreferenceUtils.put("save_time", System.currentTimeMillis() - 61000L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor("the upload asked for by the service", () -> lastUpload(token).get("latituide").getAsDouble() == 22.55);
        // Resumed again so closeMain's pause, stop and destroy start from the resumed state.
        main.start().resume();
    }

    /**
     * Clicks the confirm button of the one showing dialog that holds the content.
     */
    private static void confirm(String content) {
        dialogWith(content).findViewById(R.id.tvDialogOne).performClick();
    }

    /**
     * Expects a queued intent with a component.
     */
    private static String nextStarted(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void locateByPhoneChecksNumberMembershipAndFriendship() {
        String phone = newPhone();
        String token = loginApp(phone);
        setFix(22.54, 114.05);
        MainActivity activity = startMain();
        EditText etPhone = activity.findViewById(R.id.etPhone);
        Runnable locate = () -> activity.findViewById(R.id.tvLocation).performClick();

        // The checks show a toast in this order: empty input, the seven-digit 1380000, then this
        // user's own number.
        locate.run();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        etPhone.setText("1380000");
        locate.run();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        etPhone.setText(phone);
        locate.run();
        assertEquals("请勿定位本用户号码", ShadowToast.getTextOfLatestToast());

        String stranger = newPhone();
        etPhone.setText(stranger);
        locate.run();
        // For a stranger, confirming without membership leads to PayActivity. As a member, before
        // the stranger registers, a dialog about adding first appears. Once the stranger is
        // registered, three more confirms start AddFriendActivity with the number as the phone
        // extra.
        confirm("申请添加对方为好友");
        assertEquals(PayActivity.class.getName(), nextStarted(activity));

        becomeMember(phone);
        locate.run();
        confirm("申请添加对方为好友");
        dialogWith("添加好友后才能定位哟");

        String strangerToken = registerOther(stranger);
        locate.run();
        confirm("申请添加对方为好友");
        confirm("请先添加对方为好友才能定位");
        confirm("申请添加对方为好友");
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddFriendActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(stranger, add.getStringExtra("phone"));

        // the stranger accepts: 102, shares its position, the location request goes out
        follow(token, stranger, strangerToken);
        locate.run();
        confirm("申请添加对方为好友");
        confirm("查看好友位置需征求对方同意才能查看");
        waitFor("the request's answer", () -> "已发送请求".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(api(null, "jpush/pull", "{\"alias\":\"" + stranger + "\"}").toString().contains("ASK_LOCATION"));

        // share, number lookup, re-centre
        activity.findViewById(R.id.share).performClick();
        assertEquals(LocationShareActivity.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.phoneQuery).performClick();
        assertEquals(AddressActivity.class.getName(), nextStarted(activity));
        BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
        waitFor("the first fix", () -> map.getOverlays().size() == 1);
        // The map is moved to 30, 120 so the re-centre click visibly brings it back to the fix's
        // 22.54.
        map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(30, 120)).build()));
        activity.findViewById(R.id.againLocation).performClick();
        assertEquals(22.54, map.getMapStatus().target.latitude, 1e-9);

        // Runs the locate flow up to its first confirm while answerAfterLeaving handles
        // isUserLocationShared. The leave step destroys MainActivity and clears main.
        answerAfterLeaving("isUserLocationShared", () -> {
            locate.run();
            confirm("申请添加对方为好友");
        }, () -> {
            main.pause().stop().destroy();
            main = null;
        });
    }

    @Test
    public void fixAfterLeavingReachesNoDestroyedMap() {
        loginApp(newPhone());
        MainActivity activity = startMain();
        // The map is taken before the destroy so it can still be checked afterwards.
        BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
        // no fix yet: the client goes on asking
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.pause().stop().destroy();
        main = null;
        setFix(22.54, 114.05);
        // A fix set after the destroy, given 2 s of looper time, must add no overlay to the old
        // map.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, map.getOverlays().size());
    }
}
