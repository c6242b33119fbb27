/*
 * Drives MainActivity's followed-users tab under Robolectric against the server: paging in the
 * grid, a friend's position request, the add-friend flow that depends on membership, and leaving
 * for ExperienceActivity. The test builds its users through the API first, pulls their notices,
 * and only then starts MainActivity. closeMain tears the activity down unless the test already did
 * so and set main to null.
 */
package com.elnorex.phonelocation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.elnorex.phonelocation.AppTestCase;
import com.elnorex.phonelocation.MainActivity;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.ExperienceActivity;
import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.dialog.AddAttentionDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Followed users. */
public class AttentionFragmentTest extends AppTestCase {
    /**
     * Null once the test has destroyed the activity itself, so closeMain skips it.
     */
    private ActivityController<MainActivity> main;

    @After
    public void closeMain() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /**
     * Waits until the RecyclerView has laid out a holder at that adapter position, then returns
     * its item view.
     */
    private static View row(RecyclerView list, int position) {
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Class name of the next intent the activity started, or null when none is queued.
     */
    private static String started(MainActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void gridPagesRequestsPositionAndAddsThroughMembership() {
        String phone = newPhone();
        String token = loginApp(phone);
        String firstFriend = null;
        // Eleven followed users. With the add header the first page shows 11 items and the second
        // 12, so a page holds ten users.
        for (int i = 0; i < 11; i++) {
            String other = newPhone();
            follow(token, other, registerOther(other));
            firstFriend = firstFriend == null ? other : firstFriend;
        }
        // the acceptances' notices, once MainActivity sets the push alias, would reload the tab at any moment
        pull(phone);
        bindLocationService();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        activity.findViewById(R.id.menu_attention).performClick();
        waitFor("the followed users' tab", () -> activity.findViewById(R.id.recycler) != null);
        RecyclerView grid = activity.findViewById(R.id.recycler);
        waitFor("the first page and the add header", () -> grid.getAdapter().getItemCount() == 11);
        assertNotNull(row(grid, 0).findViewById(R.id.itemHeaderRoot));
        // A swipe up on the refresh layout loads the next page.
        swipeUp(activity.findViewById(R.id.swipeToLoadLayout));
        waitFor("the second page", () -> grid.getAdapter().getItemCount() == 12);

        // a friend's click: sharing checked, then the position request
        row(grid, 1).findViewById(R.id.clItemRoot).performClick();
        dialogWith("查看好友位置需征求对方同意").findViewById(R.id.tvDialogOne).performClick();
        waitFor("the request's answer", () -> "已发送请求".equals(ShadowToast.getTextOfLatestToast()));
        // Row 1, the first after the header, belongs to the first user followed, so that user's
        // queue must hold ASK_LOCATION. Passing a null token pulls the queue for the given alias
        // directly.
        assertTrue(api(null, "jpush/pull", "{\"alias\":\"" + firstFriend + "\"}").toString().contains("ASK_LOCATION"));

        // adding: members only
        activity.findViewById(R.id.llAddFriend).performClick();
        dialogWith("申请添加对方为好友").findViewById(R.id.tvDialogOne).performClick();
        // Before membership, confirming the add prompt opens PayActivity. After becomeMember, the
        // same steps show AddAttentionDialog.
        assertEquals(PayActivity.class.getName(), started(activity));
        becomeMember(phone);
        activity.findViewById(R.id.llAddFriend).performClick();
        dialogWith("申请添加对方为好友").findViewById(R.id.tvDialogOne).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        assertTrue(add instanceof AddAttentionDialog);
        String newcomer = newPhone();
        ((EditText) add.findViewById(R.id.etPhone)).setText(newcomer);
        add.findViewById(R.id.tv_add).performClick();
        // An unregistered number makes the dialog show the not-installed hint. Its share button
        // sends an ACTION_CHOOSER intent, which is then taken off the queue so that started later
        // sees ExperienceActivity.
        waitFor("the not-installed hint", () -> add.findViewById(R.id.tvNotInstall).getVisibility() == View.VISIBLE);
        add.findViewById(R.id.tvShareApp).performClick();
        waitFor("the app's QR shared", () -> Intent.ACTION_CHOOSER.equals(
                shadowOf(activity).peekNextStartedActivity() == null ? null : shadowOf(activity).peekNextStartedActivity().getAction()));
        shadowOf(activity).getNextStartedActivity();
        // Once the newcomer is registered and a name is filled in, the add goes through: the
        // dialog closes, the toast shows, and the newcomer's request list holds this phone.
        String newcomerToken = registerOther(newcomer);
        ((EditText) add.findViewById(R.id.etName)).setText("妈妈");
        add.findViewById(R.id.tv_add).performClick();
        waitFor("the added request", () -> !add.isShowing());
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        assertTrue(api(newcomerToken, "getRequestAddList", "{}").toString().contains(phone));

        activity.findViewById(R.id.llExperience).performClick();
        assertEquals(ExperienceActivity.class.getName(), started(activity));
        assertFalse(add.isShowing());

        // answerAfterLeaving gets the isUserLocationShared call, a click on the friend's row, and
        // a step that destroys MainActivity and clears main so closeMain does not destroy it
        // twice.
        answerAfterLeaving("isUserLocationShared", row(grid, 1).findViewById(R.id.clItemRoot)::performClick, () -> {
            main.pause().stop().destroy();
            main = null;
        });
    }
}
