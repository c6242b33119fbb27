/*
 * Runs as a bound service that, between startRequest and stopRequest, calls requestLocation on
 * every registered callback once per REQUEST_INTERVAL. Clients bind, register an
 * ILocationServiceCallback, then start. A main-looper Handler runs a self-reposting task, so all
 * callbacks are invoked on the main thread. Stopping or destroying the service removes the pending
 * task.
 */
package com.elnorex.phonelocation.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.elnorex.phonelocation.ILocationService;
import com.elnorex.phonelocation.ILocationServiceCallback;

/**
 * 后台定位服务：首页不可见时（startRequest 到 stopRequest 之间）定时通过回调让首页重新定位
 */
public class LocationService extends Service {
    /**
     * 请求定位间隔，与首页上传位置的最小间隔一致
     */
    public static final long REQUEST_INTERVAL = 60 * 1000L;

    /**
     * Drops callbacks whose process has died and lets a broadcast iterate a snapshot while others
     * register.
     */
    private final RemoteCallbackList<ILocationServiceCallback> callbacks = new RemoteCallbackList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Reposts itself after each round, so one post keeps it ticking until removeCallbacks.
     */
    private final Runnable requestTask = new Runnable() {
        @Override
        public void run() {
            // beginBroadcast and finishBroadcast must pair; a RemoteException from one callback is
            // caught so the rest still run.
            int count = callbacks.beginBroadcast();
            for (int i = 0; i < count; i++) {
                try {
                    callbacks.getBroadcastItem(i).requestLocation();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
            handler.postDelayed(this, REQUEST_INTERVAL);
        }
    };

    private final ILocationService.Stub binder = new ILocationService.Stub() {
        @Override
        public void registerCallback(ILocationServiceCallback callback) {
            if (callback != null) {
                callbacks.register(callback);
            }
        }

        @Override
        public void startRequest() {
            // Removing first keeps repeated startRequest calls from stacking several tasks; the
            // first request comes one full interval later, i.e. after 60 s.
            handler.removeCallbacks(requestTask);
            handler.postDelayed(requestTask, REQUEST_INTERVAL);
        }

        @Override
        public void stopRequest() {
            handler.removeCallbacks(requestTask);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(requestTask);
        // kill unregisters every callback so none outlive the service.
        callbacks.kill();
        super.onDestroy();
    }
}
