/*
 * Keeps only the "resultStatus" entry of a raw result map, null when the map lacks it.
 */
package com.zalvitec.xzn2.AliPay;

import java.util.Map;

public class PayResult
{
    private String resultStatus;

    public PayResult(Map<String,String> rawResult)
    {
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus()
    {
        return resultStatus;
    }
}
