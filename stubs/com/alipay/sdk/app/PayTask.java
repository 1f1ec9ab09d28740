// Stand-in for Alipay's SDK PayTask (a billing service, not rebuilt). No Alipay account pays here:
// every order ends unpaid, with resultStatus "6001", the status of a payment the user backed out of.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        return result;
    }
}
