/*
 * Covers two screens. Feedback rejects empty input with a toast and otherwise submits the text to
 * the test server, finishing when done. Location sharing turns the position cached for the home
 * screen into a plain-text share offered through a chooser.
 */
package com.elnorex.phonelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.elnorex.phonelocation.activity.FeedbackActivity;
import com.elnorex.phonelocation.activity.LocationShareActivity;
import com.elnorex.phonelocation.interacter.CacheInteracter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Feedback, share my position. */
public class FeedbackAndShareTest extends AppTestCase {

    @Test
    public void feedbackTextReachesTheServer() {
        String me = newPhone();
        loginApp(me);
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // With the field empty, send only shows a toast; the activity must not finish.
        activity.findViewById(R.id.btSend).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.etContent)).setText("地图加载有点慢");
        activity.findViewById(R.id.btSend).performClick();
        // The screen finishes only after the send completes, so finishing is the signal that the
        // server record can be checked.
        waitFor("the sent feedback", activity::isFinishing);
        // The server keeps each feedback as the sender's phone, a colon and a space, then the
        // text.
        assertTrue(server.feedbacks().contains(me + ": 地图加载有点慢"));
    }

    @Test
    public void cachedPositionSharedAsText() {
        // the home screen's last fix, as HomeFragment caches it
        CacheInteracter cache = new CacheInteracter(RuntimeEnvironment.getApplication());
        cache.setLatitude(22.547);
        cache.setLongitude(114.066);
        cache.setAddress("广东省深圳市福田区");
        LocationShareActivity activity = Robolectric.buildActivity(LocationShareActivity.class).setup().get();
        activity.findViewById(R.id.btShare).performClick();
        // btShare starts a chooser; the ACTION_SEND intent is wrapped inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Latitude comes before longitude, separated by a comma, and each is printed as stored,
        // e.g. 22.547 rather than 22.5470.
        assertEquals("我的位置：广东省深圳市福田区\n经纬度：22.547,114.066", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
