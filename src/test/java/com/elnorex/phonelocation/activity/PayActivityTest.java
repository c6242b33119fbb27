/*
 * Drives PayActivity against the server. It covers loading products, choosing a product and a pay
 * method, checking the contact phone, ordering through the Alipay test stub, and polling the order
 * status until the membership is stored. The test registers itself on EventBus to catch the
 * PayResultEvent. It counts the server's orderStatus calls to see polling start, slow down after
 * failures and stop when the screen is destroyed.
 */
package com.elnorex.phonelocation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elnorex.phonelocation.AppTestCase;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.adapter.ProductAdapter;
import com.elnorex.phonelocation.bean.eventbus.PayResultEvent;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.util.AppValidationMgr;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Membership purchase. */
public class PayActivityTest extends AppTestCase {
    /**
     * The last PayResultEvent received while this test was registered; null until one arrives.
     */
    private PayResultEvent result;

    /**
     * Registered only within the try block of the paid-order step and unregistered in finally, so
     * it sees only events posted during that step.
     */
    @Subscribe
    public void onPayResult(PayResultEvent event) {
        result = event;
    }

    @Test
    public void orderPollingShowsItsOwnDialogWaitsAfterFailuresAndEndsWithTheScreen() throws Exception {
        String phone = newPhone();
        loginApp(phone);
        // another screen made the loading dialog and stays open beneath
        ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class).setup();
        // Waiting for the QR image lets ShareActivity finish its own loading before PayActivity
        // opens on top of it.
        waitFor("the QR code", () -> ((ImageView) share.get().findViewById(R.id.ivQrCode)).getDrawable() != null);
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class).setup();
        PayActivity activity = controller.get();
        RecyclerView products = activity.findViewById(R.id.recycler);
        waitFor("the products", () -> products.getAdapter().getItemCount() == 3);
        ((EditText) activity.findViewById(R.id.etPhone)).setText(phone);
        // Arms the Alipay stub with the result it returns next, so the payment reports success and
        // polling begins.
        PayTask.setNextResultForTest("9000");
        // The call count is taken before the click, so the wait below detects the first poll and
        // not earlier calls.
        int asked = server.calls("orderStatus");
        activity.findViewById(R.id.pay_btn).performClick();
        waitFor("the order's polling", () -> server.calls("orderStatus") > asked);
        Dialog polling = ShadowDialog.getLatestDialog();
        assertTrue(polling.isShowing());
        // The polling dialog must belong to PayActivity itself: its context wraps the activity,
        // and destroying the share screen leaves it showing.
        assertSame(activity, ((ContextWrapper) polling.getContext()).getBaseContext());
        share.pause().stop().destroy();
        assertTrue(polling.isShowing());

        // the login is gone: each failed status request is followed by a pause
        CacheUtils.setLoginData(new LoginVO());
        int pending = server.calls("orderStatus");
        // At most two requests may arrive in four seconds, which means each failed request is
        // followed by a wait of roughly two seconds or more.
        Thread.sleep(4000);
        assertTrue(server.calls("orderStatus") - pending <= 2);

        // leaving the screen ends the polling
        controller.pause().stop().destroy();
        // A count that stays the same for 3.5 seconds after destroy shows that no poll is
        // scheduled or still running.
        int left = server.calls("orderStatus");
        Thread.sleep(3500);
        assertEquals(left, server.calls("orderStatus"));
    }

    /**
     * Waits until the latest AlertDialog is showing with exactly this message; an older dialog
     * with different text does not satisfy it.
     */
    private static void alertWith(String message) {
        waitFor("a dialog: " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void productsPayTypesPhoneCheckAndPaidMembership() {
        String phone = newPhone();
        loginApp(phone);
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        // The API base in the metadata is pointed at an unreachable address, so the first product
        // load fails and shows the retry alert. The real base is put back before the retry button
        // is pressed, so the retry succeeds.
        String base = metaData.getString("API_BASE_URL");
        metaData.putString("API_BASE_URL", "http://127.0.0.1:1/");
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class).setup();
        PayActivity activity = controller.get();
        alertWith("初始化数据失败，请重试！");
        metaData.putString("API_BASE_URL", base);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        RecyclerView products = activity.findViewById(R.id.recycler);
        waitFor("the products", () -> products.getAdapter().getItemCount() == 3);
        // The first product, id 1 at 18.00, is preselected; the row at adapter position 2 is id 3.
        assertEquals(1L, ((ProductAdapter) products.getAdapter()).getCheckedProduct().getId());
        assertTrue(((ProductAdapter) products.getAdapter()).getCheckedProduct().isChecked());
        assertEquals("18.00元", ((TextView) activity.findViewById(R.id.tvMoney)).getText().toString());
        // a quick second tap, before the list is laid out again, keeps the choice
        View year = products.findViewHolderForAdapterPosition(2).itemView;
        // Two clicks on the same row must not uncheck it: id 3 stays checked and the price
        // switches to 128.00.
        year.performClick();
        year.performClick();
        assertEquals(3L, ((ProductAdapter) products.getAdapter()).getCheckedProduct().getId());
        assertEquals("128.00元", ((TextView) activity.findViewById(R.id.tvMoney)).getText().toString());

        // ordering works again once the retry has loaded the products
        tap(activity.findViewById(R.id.pay_btn));
        // With the phone field empty, the order is refused with a toast before any request is
        // sent.
        assertEquals("请输入联系手机", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.etPhone)).setText(phone);

        // WeChat chosen: the order goes out, but without the WeChat app it can't pay
        activity.findViewById(R.id.wechatPay).performClick();
        // Choosing WeChat shows its check mark and makes Alipay's INVISIBLE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivWechatCheck).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ivAlipayCheck).getVisibility());
        activity.findViewById(R.id.pay_btn).performClick();
        waitFor("the WeChat answer", () -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()));

        // Alipay answers unpaid by default
        activity.findViewById(R.id.alipay).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivAlipayCheck).getVisibility());
        activity.findViewById(R.id.pay_btn).performClick();
        waitFor("the Alipay answer", () -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        // A cancelled Alipay result leaves the user without membership.
        assertFalse(AppValidationMgr.isVIP());

        // paid by the test's own answer and billing notice: polling ends with the membership stored
        EventBus.getDefault().register(this);
        try {
            // The previous order number is kept so the wait can tell when the new order has
            // reached the server. Marking that order paid is what lets polling see success.
            String unpaid = server.lastOrderNo(phone);
            PayTask.setNextResultForTest("9000");
            activity.findViewById(R.id.pay_btn).performClick();
            waitFor("the new order", () -> !unpaid.equals(server.lastOrderNo(phone)));
            server.markOrderPaid(server.lastOrderNo(phone));
            alertWith("开通成功");
            // result is filled in by onPayResult through EventBus; both its success flag and isVIP
            // must hold before the alert is dismissed.
            assertTrue(result.isSuccess());
            assertTrue(AppValidationMgr.isVIP());
        } finally {
            EventBus.getDefault().unregister(this);
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success alert finishes the screen with RESULT_OK; destroying it
        // afterwards ends any polling still running.
        waitFor("the screen closed", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        controller.pause().stop().destroy();
    }
}
