/*
 * Shared base for the app's Robolectric tests. One StubServer per JVM serves the app's API and,
 * through the http proxy properties, its other plain HTTP traffic. Helpers act as other users by
 * posting JSON straight to it, log the app in through its own API service and cache, and drive the
 * UI by stepping the main looper while network threads run in real time. After each test every
 * activity still open is destroyed so registrations do not leak into the next one.
 */
package com.elnorex.phonelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.CreateOrderDto;
import com.elnorex.phonelocation.net.net.common.dto.LoginDto;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.net.net.constants.PayTypeEnum;
import com.elnorex.phonelocation.service.LocationService;
import com.elnorex.stubserver.StubServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Base of the app's tests: stubs/server on the manifest's port, the geocoder reached through the JVM proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * The port used for the stub server, for the proxy and in every api URL.
     */
    protected static final int PORT = 18080;
    protected static StubServer server;
    /**
     * Counter behind newPhone, seeded from the clock so separate runs start from different
     * numbers.
     */
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 10000));

    @BeforeClass
    public static void startServer() {
        // Synchronized so all test classes share a single server for the JVM; later classes find
        // it already running.
        synchronized (AppTestCase.class) {
            if (server == null) {
                server = StubServer.start(PORT);
            }
        }
        // The proxy properties are set at every class start, pointing plain HTTP requests at the
        // same port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(PORT));
    }

    /**
     * Destroys the activities a test left open, so that what they hold beyond the test (BaseActivity's
     * shared progress dialog, EventBus and NoticeManager registrations) does not reach the next test.
     */
    @After
    public void destroyOpenActivities() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Stages are walked from most to least active, and each activity gets only the callbacks
        // it still lacks: a resumed one is paused, stopped and destroyed; a paused, started or
        // restarted one is stopped and destroyed; a stopped or created one is only destroyed. Each
        // stage's list is read after the previous stage's activities were destroyed, so none is
        // visited twice.
        for (Stage stage : new Stage[]{Stage.RESUMED, Stage.PAUSED, Stage.STARTED, Stage.RESTARTED, Stage.STOPPED, Stage.CREATED}) {
            for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                if (stage == Stage.RESUMED) {
                    instrumentation.callActivityOnPause(activity);
                }
                if (stage != Stage.STOPPED && stage != Stage.CREATED) {
                    instrumentation.callActivityOnStop(activity);
                }
                instrumentation.callActivityOnDestroy(activity);
            }
        }
    }

    /** A new, well-formed mobile number for each call. */
    protected static String newPhone() {
        // The counter wraps at 10000 into four digits after a fixed seven-digit prefix, so a
        // counter value of 42 gives 13800000042, an eleven-digit number.
        return String.format("1380000%04d", PHONES.incrementAndGet() % 10000);
    }

    /** Runs the main looper, its clock in step with real time, until the condition holds (the network runs on real threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Ten seconds of real time at most; each round advances the looper's clock by 20 ms,
        // checks the condition, then sleeps 20 ms so network threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Reached only when the deadline passes with the condition still false.
        fail("timed out waiting for " + what);
    }

    /** Another phone's call to stubs/server, as the app makes it. */
    protected static JsonObject api(String token, String method, Object body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/" + method).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // A null token sends the request without the header, as before login.
            if (token != null) {
                conn.setRequestProperty("token", token);
            }
            try (OutputStream out = conn.getOutputStream()) {
                // A String body is sent as is; anything else is serialized with Gson first.
                out.write((body instanceof String ? (String) body : new Gson().toJson(body)).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = conn.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            // Any failure, including an error status that makes getInputStream throw, ends the
            // test with the method name as its message.
            throw new AssertionError(method, e);
        }
    }

    /** Registers an account on stubs/server and returns its token. */
    protected static String registerOther(String phone) {
        JsonObject reg = new JsonObject();
        reg.addProperty("userName", phone);
        // The password is derived from the phone, which loginApp relies on to log the app in with
        // the same credentials.
        reg.addProperty("password", "pw" + phone);
        // Registration must return code 0; the token then comes from registerLogin's data object.
        assertEquals(0, api(null, "register", reg).get("code").getAsInt());
        return api(null, "registerLogin", reg).getAsJsonObject("data").get("token").getAsString();
    }

    /** Registers an account and logs the app in as it, as WelecomeInterface.registerLogin stores it. */
    protected static String loginApp(String phone) {
        registerOther(phone);
        // The call goes through the app's own API service and returns the response directly, so
        // the cache is filled before any screen is built.
        DataResponse<LoginVO> response = HttpUtils.getInstance().getService(CommonApiService.class)
                .registerLogin(new LoginDto(phone, "pw" + phone));
        CacheUtils.setLoginData(response.getData());
        CacheUtils.setUserNamePassword(phone, "pw" + phone);
        return response.getData().getToken();
    }

    /**
     * Makes the logged-in app user a member as PayActivity does after a paid order: the order is
     * marked paid by the test's own call (the billing notice), then the user's features are cached.
     */
    protected static void becomeMember(String phone) {
        CommonApiService service = HttpUtils.getInstance().getService(CommonApiService.class);
        // The first product in the list is the one ordered.
        long productId = service.productList(new BaseDto()).getData().get(0).getId();
        assertTrue(service.createOrder(new CreateOrderDto(productId, PayTypeEnum.ALIPAY_APP, phone)).success());
        // The order is paid before the features are read, so the cached login data carries the
        // member's features.
        server.markOrderPaid(server.lastOrderNo(phone));
        LoginVO login = CacheUtils.getLoginData();
        login.setUserFeatures(service.userFeatures(new BaseDto()).getData());
        CacheUtils.setLoginData(login);
    }

    /** user asks to follow other (requestFriend), other accepts (processRequest, or TwoWay: both follow). */
    protected static void befriend(String token, String otherToken, String other, String remark, boolean twoWay) {
        JsonObject request = new JsonObject();
        request.addProperty("otherUserName", other);
        request.addProperty("friendRemark", remark);
        assertEquals(0, api(token, "requestFriend", request).get("code").getAsInt());
        // The first pending entry is taken, which is the new request only while other has no older
        // pending one.
        JsonObject pending = api(otherToken, "getRequestAddList", "{}").getAsJsonObject("data")
                .getAsJsonArray("content").get(0).getAsJsonObject();
        JsonObject answer = new JsonObject();
        answer.addProperty("id", pending.get("id").getAsLong());
        answer.addProperty("agree", true);
        assertEquals(0, api(otherToken, twoWay ? "processRequestTwoWay" : "processRequest", answer).get("code").getAsInt());
    }

    /** Robolectric starts no bound service: the app's bindService gets LocationService's own binder, as on a device. */
    protected static LocationService bindLocationService() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created but not started; its own onBind result is what any bindService to
        // LocationService then receives.
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationService.class), service.onBind(null));
        return service;
    }

    /** Takes the push messages the server queued for alias, as the JPush stand-in fetches them. */
    protected static String pull(String alias) {
        JsonObject body = new JsonObject();
        body.addProperty("alias", alias);
        return api(null, "jpush/pull", body).getAsJsonArray("data").toString();
    }

    /** Waits for a showing dialog with a text starting with the given one (loading dialogs come and go meanwhile). */
    protected static Dialog dialogWith(String text) {
        // A one-element array lets the lambda record the match; if several dialogs match, the last
        // one listed wins.
        Dialog[] found = new Dialog[1];
        waitFor("a dialog with " + text, () -> {
            // Dismissed dialogs may still be listed, hence the isShowing check.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && hasText(dialog.getWindow().getDecorView(), text)) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static boolean hasText(View view, String text) {
        // Depth-first search with a prefix match, so the shown text may go on past the given part.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The user of token asks to follow other, who agrees to this, its only pending request; other's pushes are dropped. */
    protected static void follow(String token, String other, String otherToken) {
        befriend(token, otherToken, other, null, false);
        pull(other);
    }

    /** A tap as a finger makes it: unlike performClick, a view that is not clickable takes no click. */
    protected static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at (1, 1) inside the view, then the main looper is idled, which
        // runs the click the view posts on the up event.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs start with stubs/server keeping the answers to method back, runs leave, then lets them go:
     * an answer that comes to a screen the user has left may kill no thread of the app.
     */
    protected static void answerAfterLeaving(String method, Runnable start, Runnable leave) {
        List<Throwable> died = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Every uncaught exception from any thread is collected instead of ending the run, so a
        // crash on an app thread shows up in the assertion below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
        // The call count taken before holding lets the wait below tell the new call from earlier
        // ones.
        int calls = server.calls(method);
        server.hold(method);
        try {
            start.run();
            waitFor("the held " + method, () -> server.calls(method) > calls);
            leave.run();
        } finally {
            // Released in finally so the server never keeps holding the method if start or leave
            // throws.
            server.release(method);
        }
        try {
            // the answer is back at once; the app's thread handles it meanwhile
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } finally {
            // The previous handler is restored even if the sleep is interrupted.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Runs whatever the answer posted to the main thread before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), died);
    }

    /** An upward swipe over a view (a pull-up for more at a list's end). */
    protected static void swipeUp(View view) {
        long t = SystemClock.uptimeMillis();
        // The gesture goes from 10 px above the bottom to 10 px below the top along the centre
        // line in 100 ms; no looper idle follows, so callers wait for the result themselves.
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.getHeight() - 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 10, 0));
    }
}
