package com.zalvitec.xzn2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zalvitec.xzn2.wxapi.WXPayEntryActivity;

import gameserver.OrderServer;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The README's start (not a test): MainActivity launched under Robolectric, the order server's stand-in on the
 *  order URL's port, WeChat on the device, the game calling m_pay.pays(-Dparam), a tap on -Dbutton (Alipay, Weixin
 *  or Close) and, for WeChat, its answer: unpaid. Prints what the game receives, each toast and each report. */
@RunWith(RobolectricTestRunner.class)
public class PayHost {
    @Test
    public void run() throws Exception {
        String param = System.getProperty("param");
        OrderServer server = new OrderServer(new URL(param.split("_-_")[12]).getPort(), "YOUR_PAY_KEY");
        Hosts.installWeChat();
        MainActivity main = Hosts.start();
        Hosts.pay(main, param, R.id.class.getField(System.getProperty("button", "Close")).getInt(null));

        List<String> toasts = new ArrayList<>();
        Hosts.waitFor(() -> {
            if (ShadowToast.shownToastCount() > toasts.size()) toasts.add(ShadowToast.getTextOfLatestToast());
            return !Hosts.game().isEmpty() || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        Intent weChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (weChat != null) {
            System.out.println("WeChat asked to pay: " + weChat.getStringExtra("_wxapi_payreq_prepayid"));
            PayResp resp = new PayResp();
            resp.errCode = -2;
            Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
        }
        server.stop();

        for (String message : Hosts.game()) System.out.println("game: " + message);
        for (String toast : toasts) System.out.println("toast: " + toast);
        for (String report : Hosts.logs("GameReportHelper")) System.out.println("ByteDance: " + report);
        for (String report : Hosts.logs("AppsFlyerLib")) System.out.println("AppsFlyer: " + report);
    }
}
