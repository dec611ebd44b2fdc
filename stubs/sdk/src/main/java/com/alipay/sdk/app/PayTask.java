// Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask): the real one hands the order to the Alipay
// app or its own pay page and blocks until that returns, which cannot happen under Robolectric. This one pays
// nothing: every order comes back as cancelled by the user (resultStatus 6001), so the order stays unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** The result the real SDK gives for a payment the user left: resultStatus "6001", no result. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
