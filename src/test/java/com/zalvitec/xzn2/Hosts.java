package com.zalvitec.xzn2;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Plays the hosts' part for the start and the tests: Android launching activities and a user tapping, WeChat on
 *  the device, the game calling m_pay.pays; what the game receives is read from the Unity stand-in's log. */
public class Hosts {
    public static final String WECHAT_PAY_ENTRY = "com.tencent.mm.PayEntryActivity";

    /** A pay param as the game sends it (fields split by "_-_"), price in fen. */
    public static String param(String orderUrl, int age, boolean realName, String fen) {
        return String.join("_-_", "0", "1", "2", "3", "1001", "钻石", fen, "7", "钻石礼包", "一包钻石", fen,
                "diamond", orderUrl, "13", String.valueOf(age), String.valueOf(realName));
    }

    public static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** pays(param), then a tap on the chooser's button, its result handed back to MainActivity as Android does. */
    public static void pay(MainActivity main, String param, int button) {
        main.m_pay.pays(param);
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).getNextStartedActivity();
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class, chooser.intent).setup().get();
        select.findViewById(button).performClick();
        shadowOf(main).receiveResult(chooser.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /** WeChat on the device: its package, naming its pay entry in its metadata as the open SDK reads it. */
    public static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WECHAT_PAY_ENTRY);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Runs the main looper until done holds, for at most ten seconds (the flows go through threads). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static List<String> game() {
        return logs("UnityPlayer");
    }

    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }
}
