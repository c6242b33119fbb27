// Stand-in for the Alipay app-payment SDK (billing): every payment answers unpaid (cancelled) unless a test set the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class PayTask {
    private static final AtomicReference<String> NEXT_RESULT_FOR_TEST = new AtomicReference<>();

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus of the next payV2 call (used once). */
    public static void setNextResultForTest(String resultStatus) {
        NEXT_RESULT_FOR_TEST.set(resultStatus);
    }

    /**
     * payV2 ignores both arguments and returns at once, unlike the library, which runs the payment
     * flow.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = NEXT_RESULT_FOR_TEST.getAndSet(null);
        Map<String, String> result = new HashMap<>();
        if (status == null) {
            status = "6001";
        }
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "6001".equals(status) ? "用户取消" : "");
        return result;
    }
}
