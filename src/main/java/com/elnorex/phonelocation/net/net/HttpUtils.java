/*
 * Turns an API interface into a working client: getService returns a dynamic proxy, and every call
 * on it goes through call. call serializes the argument, sends it through post, and parses the
 * reply into the method's generic return type with the shared GSON. post reads the base URL from
 * manifest metadata and the token from CacheUtils on every request, so a new login applies to the
 * next call. Any failure ends in failure, which builds a code -1 response of the return type.
 */
package com.elnorex.phonelocation.net.net;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.util.PublicUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Date;

/**
 * 接口代理：每个方法同步发送 POST {API_BASE_URL}方法名，请求体为唯一参数的JSON（无参数为{}），
 * 登录后带header "token"，应答按方法的返回类型解析。网络或解析失败时返回code -1的应答。
 * 须在后台线程调用。
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";
    private static final HttpUtils INSTANCE = new HttpUtils();
    /**
     * 时间字段以毫秒时间戳传输
     */
    static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new TimeAdapter())
            .registerTypeAdapter(Timestamp.class, new TimeAdapter())
            .create();

    public static HttpUtils getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> {
                    // Object methods are answered locally instead of being sent: equality and hash
                    // use proxy identity, and any other, such as toString, returns the interface
                    // name.
                    if (method.getDeclaringClass() == Object.class) {
                        switch (method.getName()) {
                            case "equals":
                                return proxy == args[0];
                            case "hashCode":
                                return System.identityHashCode(proxy);
                            default:
                                return service.getName();
                        }
                    }
                    return call(method, args);
                });
    }

    private Object call(Method method, Object[] args) {
        Type type = method.getGenericReturnType();
        try {
            // Only the first argument is sent; no argument or a null one sends an empty JSON
            // object.
            String body = (args == null || args.length == 0 || args[0] == null) ? "{}" : GSON.toJson(args[0]);
            // The full generic return type goes to Gson, so DataResponse<PagedList<UserVO>> parses
            // data into a page of UserVO rather than raw maps.
            Object result = GSON.fromJson(post(method.getName(), body), type);
            // An empty reply parses to null and falls through to failure, the same as an
            // exception.
            if (result != null) {
                return result;
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, method.getName() + " failed: " + e);
        }
        return failure(type);
    }

    private String post(String path, String body) throws IOException {
        String base = PublicUtil.metadata(MyApplication.getContext(), "API_BASE_URL");
        if (TextUtils.isEmpty(base)) {
            throw new IOException("API_BASE_URL not set");
        }
        // A missing trailing slash is added so that the method name becomes the last path segment.
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            String token = CacheUtils.getLoginData().getToken();
            if (!TextUtils.isEmpty(token)) {
                conn.setRequestProperty("token", token);
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            // Integer division by 100 accepts only 200 to 299: 204 gives 2 and passes, 302 gives 3
            // and throws.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] bytes = new byte[4096];
                int n;
                while ((n = in.read(bytes)) != -1) {
                    buffer.write(bytes, 0, n);
                }
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs after success or any exception, so the connection is released in both cases.
            conn.disconnect();
        }
    }

    /**
     * 按返回类型构造失败应答（code -1），调用方的success()判断因此总能成立
     */
    private static Object failure(Type type) {
        // Parameterized types are reduced to their class, so DataResponse<LoginVO> is built as a
        // plain DataResponse; a return type not derived from ApiResponse, or one that reflection
        // cannot instantiate, yields null.
        Type raw = type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type;
        if (raw instanceof Class && ApiResponse.class.isAssignableFrom((Class<?>) raw)) {
            try {
                return ((ApiResponse) ((Class<?>) raw).newInstance()).setCode(-1).setMessage("网络连接失败");
            } catch (ReflectiveOperationException e) {
                Log.w(TAG, "cannot build failure of " + raw + ": " + e);
            }
        }
        return null;
    }

    private static class TimeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getTime());
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Both types are registered to this adapter, so the requested type decides whether a
            // Timestamp or a Date is built from the millisecond value.
            long time = json.getAsLong();
            return typeOfT == Timestamp.class ? new Timestamp(time) : new Date(time);
        }
    }
}
