/*
 * Runs the emergency contacts screen against the stub server. The first test fills eleven two-way
 * friends and checks paging, then asks the first friend for a position. It shows that adding a
 * friend leads to PayActivity before membership and to AddFriendActivity after, and ends with an
 * answer arriving after the screen is destroyed. The second test checks that the contact list
 * stays the one friend when a follow request accepted from a push dialog reloads the followed
 * users' tab.
 */
package com.elnorex.phonelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elnorex.phonelocation.activity.AddFriendActivity;
import com.elnorex.phonelocation.activity.EmergencyContactActivity;
import com.elnorex.phonelocation.activity.PayActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Emergency contacts: the paged friend list, asking a friend's position, adding a friend. */
public class EmergencyContactTest extends AppTestCase {

    @Test
    public void pagedFriendsRequestPositionAndAddFriendBehindMembership() {
        String me = newPhone();
        String myToken = loginApp(me);
        String first = null;
        // Eleven friends, one more than the first page of ten, so a second page is needed; first
        // keeps the earliest one added.
        for (int i = 0; i < 11; i++) {
            String friend = newPhone();
            befriend(myToken, registerOther(friend), friend, "友" + i, true);
            first = first == null ? friend : first;
        }
        ActivityController<EmergencyContactActivity> controller = Robolectric.buildActivity(EmergencyContactActivity.class).setup();
        EmergencyContactActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 10);
        // A scroll far past the end reaches the bottom of the list, which loads the next page with
        // the eleventh friend.
        list.scrollBy(0, 100000);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 11);

        list.scrollToPosition(0);
        waitFor("the first row", () -> list.findViewHolderForAdapterPosition(0) != null);
        TextView phone = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvPhone);
        // Row 0 is the first friend added.
        assertEquals(first, phone.getText().toString());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor("the ask dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog()
                .isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogOne) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogOne).performClick();
        waitFor("the request sent", () -> "已发送请求".equals(ShadowToast.getTextOfLatestToast()));
        // The ask reached that friend's push queue; this pull also takes the queued messages off
        // it.
        assertTrue(api(null, "jpush/pull", "{\"alias\":\"" + first + "\"}").toString().contains("ASK_LOCATION"));

        // Before membership the tip's primary button leads to PayActivity; after becomeMember the
        // same taps open AddFriendActivity.
        activity.findViewById(R.id.addFriend).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(R.id.tvPrimary).performClick();
        assertEquals(PayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        becomeMember(me);
        activity.findViewById(R.id.addFriend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPrimary).performClick();
        assertEquals(AddFriendActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The position check is started by clicking the row again, and the screen is destroyed
        // while its answer is held.
        answerAfterLeaving("isUserLocationShared", list.findViewHolderForAdapterPosition(0).itemView::performClick,
                () -> controller.pause().stop().destroy());
    }

    @Test
    public void contactsStayTheFriendListWhenTheFollowedUsersTabReloads() {
        String me = newPhone();
        String myToken = loginApp(me);
        String friend = newPhone();
        befriend(myToken, registerOther(friend), friend, "老王", true);
        String followed = newPhone();
        // me both has a mutual friend and follows another user, so the two lists can differ.
        follow(myToken, followed, registerOther(followed));
        // Takes the pushes queued for me so far, leaving only the later follow request to arrive.
        pull(me);
        // Registered before MainActivity is built so that its bindService gets the service's
        // binder.
        bindLocationService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_attention).performClick();
        waitFor("the followed users' tab", () -> main.findViewById(R.id.recycler) != null);
        RecyclerView grid = main.findViewById(R.id.recycler);
        waitFor("its page", () -> grid.getAdapter().getItemCount() == 3);
        EmergencyContactActivity activity = Robolectric.buildActivity(EmergencyContactActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        // The contact list holds the friend only, not the user who is merely followed.
        waitFor("the friend list", () -> list.getAdapter().getItemCount() == 1);

        // a follow request agreed in the push dialog reloads the followed users' tab
        String asker = newPhone();
        JsonObject request = new JsonObject();
        request.addProperty("otherUserName", me);
        api(registerOther(asker), "requestFriend", request);
        // The request reaches the app as a push, and confirming it in the dialog accepts it.
        dialogWith(asker + "正在请求关注你").findViewById(R.id.tvHintConfirm).performClick();
        // Accepting adds one entry to the tab, from three to four, while the contact list keeps
        // its single row, still the friend.
        waitFor("the reloaded tab", () -> grid.getAdapter().getItemCount() == 4);
        assertEquals(1, list.getAdapter().getItemCount());
        waitFor("the friend's row", () -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(friend, ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvPhone)).getText().toString());
    }
}
