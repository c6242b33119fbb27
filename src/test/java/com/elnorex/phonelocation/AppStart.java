/*
 * Boots the app from WelcomeActivity with the launcher intent and prints the visible text of each
 * screen and dialog it reaches. It accepts the consent dialog, then builds and prints whichever
 * activity the app starts next. The output is a readable trace of the start-up path rather than a
 * set of assertions; only a timeout or an unknown class fails it.
 */
package com.elnorex.phonelocation;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnorex.phonelocation.activity.WelcomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): runs the app in Robolectric from the manifest's LAUNCHER activity with
 * stubs/server and prints what each screen shows. Surefire runs it only when named with -Dtest=AppStart.
 */
public class AppStart extends AppTestCase {

    @Test
    public void run() {
        // Location permissions are granted up front so the start-up path runs with them already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        print(activity);
        waitFor("the consent dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog consent = ShadowDialog.getLatestDialog();
        print("dialog", consent.getWindow().getDecorView());
        System.out.println("-> tapping the consent button");
        consent.findViewById(R.id.tvPrimary).performClick();
        // peek leaves the intent queued; getNextStartedActivity below then takes it.
        waitFor("the next screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) classOf(next);
        print(Robolectric.buildActivity(type, next).setup().get());
    }

    /**
     * Turns the started intent's component name into a class so Robolectric can build it; an
     * unknown name fails the run.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void print(Activity activity) {
        print(activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"", activity.getWindow().getDecorView());
    }

    private static void print(String title, View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + title + ": " + String.join(" | ", texts));
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view is skipped with its whole subtree, so hidden texts never
        // appear in the output.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any non-empty TextView counts, buttons included since they extend TextView; newlines
        // become spaces to keep each screen on one line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
