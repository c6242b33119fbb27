/*
 * Launches WelcomeActivity under Robolectric and follows the first-run path: the consent dialog,
 * then the location permission request, then the next screen. That screen is LoginActivity for a
 * fresh install and MainActivity when consent and a login are already stored. Started intents are
 * read from the application's shadow.
 */
package com.elnorex.phonelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.elnorex.phonelocation.activity.LoginActivity;
import com.elnorex.phonelocation.activity.WelcomeActivity;
import com.elnorex.phonelocation.dialog.FirstProtocolDialog;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Launch: config, first-run consent, location permission, stored login. */
public class WelcomeActivityTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The next screen started (Robolectric may also record the permission request's own intent). */
    private String nextScreen() {
        // Intents without a component at the head of the queue are dropped, one per poll. The wait
        // ends once the head names a class, and that intent is then consumed and returned.
        waitFor("the next screen", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                shadowOf(app).getNextStartedActivity();
            }
            return next != null && next.getComponent() != null;
        });
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunConsentThenPermissionLeadsToLogin() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor("the consent dialog", () -> ShadowDialog.getLatestDialog() instanceof FirstProtocolDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPrimary).performClick();
        // Accepting consent is stored under is_read_protocol before permission is requested; the
        // second test sets the same key to skip the dialog.
        assertTrue((boolean) SharePreferenceUtils.get("is_read_protocol", false));

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A zero-filled int array means PERMISSION_GRANTED for every entry, and the shadow grant
        // above keeps later permission checks in line with this result.
        int[] granted = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        assertEquals(LoginActivity.class.getName(), nextScreen());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rejectClosesAndStoredLoginOpensMain() {
        // Permissions are granted up front, so the stored-login half can move straight on.
        // Rejecting consent must finish the activity without starting any screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor("the consent dialog", () -> ShadowDialog.getLatestDialog() instanceof FirstProtocolDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSecondary).performClick();
        assertTrue(first.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the consent flag set and a login stored, no dialog blocks the launch and the next
        // screen must be MainActivity.
        SharePreferenceUtils.put("is_read_protocol", true);
        loginApp(newPhone());
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextScreen());
    }
}
