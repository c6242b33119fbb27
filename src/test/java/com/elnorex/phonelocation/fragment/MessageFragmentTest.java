/*
 * Drives the message screen of MainActivity against the backend through AppTestCase helpers. It
 * sets up a user, a friend who follows and is followed back, and eleven strangers who each ask to
 * follow the user, then opens the screen. It checks the paged follow-request list and answers one
 * request through its dialog. It then checks that an SOS sent by the friend arrives as a row that
 * opens LocationActivity for that friend. The activity controller kept in a field is torn down
 * after each test.
 */
package com.elnorex.phonelocation.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnorex.phonelocation.AppTestCase;
import com.elnorex.phonelocation.MainActivity;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.LocationActivity;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Messages: received SOS calls and follow requests. */
public class MessageFragmentTest extends AppTestCase {
    /**
     * Null until the test builds the activity, so closeMain skips teardown when a test fails
     * before that.
     */
    private ActivityController<MainActivity> main;

    @After
    public void closeMain() {
        if (main != null) {
            // Ends the activity's lifecycle so it does not outlive the test.
            main.pause().stop().destroy();
        }
    }

    /**
     * RecyclerView binds holders only for rows it has laid out, so
     * findViewHolderForAdapterPosition gives null until the row is scrolled into view; the test
     * therefore scrolls first and waits for the holder before reading its view.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void sosAndFollowRequestListsPageSwitchAndAnswer() {
        String phone = newPhone();
        String token = loginApp(phone);
        String friend = newPhone();
        String friendToken = registerOther(friend);
        follow(token, friend, friendToken);
        follow(friendToken, phone, token);
        List<String> askers = new ArrayList<>();
        // Eleven requests make one more than a page. Adding each at the front keeps askers newest
        // first, like the list, so askers.get(1) is the asker shown in row 1.
        for (int i = 0; i < 11; i++) {
            String other = newPhone();
            JsonObject request = new JsonObject();
            request.addProperty("otherUserName", phone);
            assertEquals(0, api(registerOther(other), "requestFriend", request).get("code").getAsInt());
            askers.add(0, other);
        }
        api(null, "jpush/pull", "{\"alias\":\"" + phone + "\"}");
        bindLocationService();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        // The fragment's views arrive through a fragment transaction; running pending transactions
        // now lets the findViewById lookups below find them instead of null.
        activity.findViewById(R.id.menu_message).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        RecyclerView sos = activity.findViewById(R.id.recyclerSos);
        RecyclerView requests = activity.findViewById(R.id.recyclerFriendRequest);

        // follow requests (tab chosen before they arrive): newest first, ten a page, the last page after a pull-up
        activity.findViewById(R.id.tvFriendRequestMessage).performClick();
        waitFor("the first page", () -> requests.getAdapter().getItemCount() == 10);
        assertEquals(View.GONE, activity.findViewById(R.id.tvNotFriendRequestDataHint).getVisibility());
        assertEquals(View.GONE, sos.getVisibility());
        swipeUp(activity.findViewById(R.id.swipeToLoadLayout));
        // Twelve rows are the eleven requests plus one older entry, which the test expects row 11
        // to show as agreed.
        waitFor("the second page", () -> requests.getAdapter().getItemCount() == 12);
        assertEquals("已同意", ((TextView) row(requests, 11).findViewById(R.id.tvRequestStatus)).getText().toString());

        // answering one: the server agrees, the list reloads
        row(requests, 1).findViewById(R.id.itemRoot).performClick();
        dialogWith(askers.get(1) + "正在请求关注你").findViewById(R.id.tvHintConfirm).performClick();
        // After an answer the list reloads from its first page, so the count falls back from
        // twelve to ten.
        waitFor("the reloaded list", () -> requests.getAdapter().getItemCount() == 10);
        assertEquals("已同意", ((TextView) row(requests, 1).findViewById(R.id.tvRequestStatus)).getText().toString());
        JsonObject ask = new JsonObject();
        ask.addProperty("targetUserName", askers.get(1));
        // The test expects the server to accept askForFriendLocation for that asker once the
        // request has been agreed.
        assertEquals(0, api(token, "askForFriendLocation", ask).get("code").getAsInt());

        // no SOS yet: the empty hint; then an SOS from the friend: the push reloads the list, a pending one opens its position
        activity.findViewById(R.id.tvSosMessage).performClick();
        waitFor("the empty SOS hint", () -> activity.findViewById(R.id.tvNotSosDataHint).getVisibility() == View.VISIBLE);
        assertEquals(0, api(friendToken, "sendSos", "{}").get("code").getAsInt());
        waitFor("the SOS row", () -> sos.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.tvNotSosDataHint).getVisibility());
        row(sos, 0).findViewById(R.id.itemRoot).performClick();
        // getNextStartedActivity gives the intent the click started, which names the screen and
        // carries the friend's phone as the extra.
        Intent position = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), position.getComponent().getClassName());
        assertEquals(friend, position.getStringExtra("extra_fiend_user_name"));
    }
}
