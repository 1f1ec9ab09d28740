// Stand-in for AppsFlyer's SDK (an ad service, not rebuilt): logs each event it is given (tag "AppsFlyerLib").
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        Log.i("AppsFlyerLib", eventName + " " + values);
    }
}
