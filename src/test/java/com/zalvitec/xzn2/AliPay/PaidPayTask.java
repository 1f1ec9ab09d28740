/*
 * Shadows PayTask for tests that name it in @Config: payV2 ignores the order and always answers
 * resultStatus "9000", which those tests expect to end paid.
 */
package com.zalvitec.xzn2.AliPay;

import com.alipay.sdk.app.PayTask;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** For tests alone: Alipay's stand-in made to answer paid. */
@Implements(PayTask.class)
public class PaidPayTask {
    @Implementation
    protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        return result;
    }
}
