/*
 * Holds the Application instance for static access, plus a registry of open activities that
 * exitApp can finish all at once.
 */
package com.elnorex.phonelocation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存全局Context，并记录打开的Activity以便退出登录时全部关闭
 */
public class MyApplication extends Application {
    /**
     * Set only in onCreate, so getInstance and getContext return null until the Application has
     * been created.
     */
    private static MyApplication instance;
    /**
     * Every access is synchronized on the list itself. addActivity skips duplicates, so each
     * activity is finished only once.
     */
    private static final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance == null ? null : instance.getApplicationContext();
    }

    public static void addActivity(Activity activity) {
        synchronized (activities) {
            if (!activities.contains(activity)) {
                activities.add(activity);
            }
        }
    }

    public static void removeActivity(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }

    /**
     * 关闭所有Activity（进程保留，调用方随后可再打开登录页）
     */
    public static void exitApp() {
        List<Activity> copy;
        synchronized (activities) {
            // Activities are finished from a copy, outside the lock, so a removeActivity call made
            // while an activity finishes cannot change the list being iterated.
            copy = new ArrayList<>(activities);
            activities.clear();
        }
        for (Activity activity : copy) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
