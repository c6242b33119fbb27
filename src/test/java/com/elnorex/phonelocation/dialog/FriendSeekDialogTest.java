/*
 * Builds a bare Activity, shows FriendSeekDialog on it, and checks that the location button hands
 * the typed number to the listener while the dialog stays open, and that close dismisses it.
 */
package com.elnorex.phonelocation.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.elnorex.phonelocation.AppTestCase;
import com.elnorex.phonelocation.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** FriendSeekDialog: no screen opens it, so the test does. */
public class FriendSeekDialogTest extends AppTestCase {

    @Test
    public void typedPhoneGoesToTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> searched = new ArrayList<>();
        // setListener returns the dialog, so it chains after the constructor. The listener adds to
        // a list, so one click must give exactly one entry.
        FriendSeekDialog dialog = new FriendSeekDialog(activity).setListener(searched::add);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.etPhone)).setText("13800138000");
        dialog.findViewById(R.id.tvLocation).performClick();
        assertEquals(List.of("13800138000"), searched);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
    }
}
