// Stand-in for ByteDance's game reporting SDK (an ad service, not rebuilt): logs each purchase it is given
// (tag "GameReportHelper").
package com.bytedance.applog.game;

import android.util.Log;

public class GameReportHelper {
    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        Log.i("GameReportHelper", "purchase " + contentType + " " + contentName + " " + contentId + " x" + contentNumber
                + " " + paymentChannel + " " + currency + currencyAmount + " success=" + isSuccess);
    }
}
