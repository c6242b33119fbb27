// Stand-in for the JPush SDK (a push service): while an alias is set, polls the app's backend for that alias's messages and broadcasts each as JPush would.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final long POLL_INTERVAL_MS = 1000;
    private static final Gson GSON = new Gson();
    private static Thread poller;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    /**
     * In this stub setAlias ignores sequence and reports no result back. Instead of registering
     * the alias with the push service, it starts a daemon thread that polls the app's own backend
     * once a second. A null or empty alias only stops polling.
     */
    public static synchronized void setAlias(Context context, int sequence, final String alias) {
        stopPolling();
        if (alias == null || alias.isEmpty()) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread thread = new Thread(() -> poll(appContext, alias), "jpush-poll");
        thread.setDaemon(true);
        poller = thread;
        thread.start();
    }

    public static synchronized void deleteAlias(Context context, int sequence) {
        stopPolling();
    }

    private static void stopPolling() {
        if (poller != null) {
            poller.interrupt();
            poller = null;
        }
    }

    private static synchronized boolean isCurrent(Thread thread) {
        return poller == thread;
    }

    private static void poll(Context context, String alias) {
        Handler main = new Handler(Looper.getMainLooper());
        Thread self = Thread.currentThread();
        while (isCurrent(self)) {
            try {
                String base = baseUrl(context);
                if (base != null) {
                    JsonArray messages = pull(base, alias);
                    for (JsonElement element : messages) {
                        final String message = element.isJsonPrimitive() ? element.getAsString() : element.toString();
                        // Each message is broadcast with EXTRA_MESSAGE only; EXTRA_EXTRA and the
                        // other extras the SDK attaches are never set here.
                        main.post(() -> context.sendBroadcast(new Intent(ACTION_MESSAGE_RECEIVED)
                                .setPackage(context.getPackageName())
                                .putExtra(EXTRA_MESSAGE, message)));
                    }
                }
            } catch (Exception e) {
                // connection or answer failed: try again on the next round
            }
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static String baseUrl(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        return info.metaData == null ? null : info.metaData.getString("API_BASE_URL");
    }

    private static JsonArray pull(String base, String alias) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "jpush/pull").openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(GSON.toJson(Collections.singletonMap("alias", alias)).getBytes("UTF-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            }
            JsonObject answer = GSON.fromJson(body.toString("UTF-8"), JsonObject.class);
            if (answer == null || !answer.has("code") || answer.get("code").getAsInt() != 0
                    || !answer.has("data") || !answer.get("data").isJsonArray()) {
                return new JsonArray();
            }
            return answer.getAsJsonArray("data");
        } finally {
            connection.disconnect();
        }
    }
}
