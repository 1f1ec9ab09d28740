/*
 * Checks the WeChat path: with WeChat installed, an order from a local OrderServer becomes a pay
 * request to WeChat's pay entry; without it the game is told; each PayResp errCode given to
 * WXPayEntryActivity becomes a game message and toast; and Weixin.getSign is pinned to two
 * digests.
 */
package com.zalvitec.xzn2.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zalvitec.xzn2.Hosts;
import com.zalvitec.xzn2.MainActivity;
import com.zalvitec.xzn2.R;

import gameserver.OrderServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeixinTest {
    @Test
    public void payRequestReachesWeChatThroughSendReq() throws Exception {
        OrderServer server = new OrderServer(0, "YOUR_PAY_KEY");
        Hosts.installWeChat();
        MainActivity main = Hosts.start();
        Hosts.pay(main, Hosts.param("http://127.0.0.1:" + server.port() + "/v1/sdk/pay/getOrder", 20, true, "600"), R.id.Weixin);
        // The order request runs on another thread, so the test waits until the request to WeChat
        // has been started.
        Hosts.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        server.stop();

        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals(Hosts.WECHAT_PAY_ENTRY, sent.getComponent().getClassName());
        // OrderServer's prepayid is "wx" plus the order id, so the prefix shows its answer reached
        // the request.
        assertTrue(sent.getStringExtra("_wxapi_payreq_prepayid").startsWith("wx"));
        // Until WeChat answers, the game hears nothing.
        assertEquals(Collections.emptyList(), Hosts.game());
    }

    @Test
    public void weChatMissingTellsTheGame() {
        MainActivity main = Hosts.start();
        Hosts.pay(main, Hosts.param("http://127.0.0.1:9/v1/sdk/pay/getOrder", 20, true, "600"), R.id.Weixin);
        // The message is already there when pay returns, with no wait.
        assertEquals(Arrays.asList("game_main.re_char_ge_android_tishi(没有安装微信)"), Hosts.game());
    }

    @Test
    public void weChatAnswersReachTheGame() {
        MainActivity main = Hosts.start();
        main.m_pay.pays(Hosts.param("http://127.0.0.1:9/v1/sdk/pay/getOrder", 20, true, "600"));
        // Set directly here, these 600 fen are reported below as ¥6 and af_revenue 6.0.
        Weixin.m_pay_price = "600";

        // Code 0 finishes the entry activity and toasts success.
        assertTrue(answer(0).isFinishing());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Hosts.logs("AppsFlyerLib").get(0).contains("af_revenue=6.0"));
        assertTrue(Hosts.logs("GameReportHelper").get(0).contains("¥6 "));

        answer(-1);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        answer(-2);
        // Code -2 adds no toast: the count stays at the two from 0 and -1.
        assertEquals(2, ShadowToast.shownToastCount());
        // The game gets one message per answer, in answer order.
        assertEquals(Arrays.asList("game_main.re_char_ge_android_done()", "game_main.re_char_ge_android_failed()",
                "game_main.re_char_ge_android_cancel()"), Hosts.game());
    }

    /**
     * Each answer builds a new entry activity and hands it the PayResp through onResp.
     */
    private static WXPayEntryActivity answer(int errCode) {
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
        return entry;
    }

    @Test
    public void signIsUpperMd5OfSortedNonEmptyParamsWithKey() {
        SortedMap<String, String> params = new TreeMap<>();
        // The space makes the encoded and raw texts, and so the two digests, differ.
        params.put("body", "a b");
        params.put("appid", "wx1");
        // The empty value, the old sign and the key entry are left out of the signed text, which
        // ends with Weixin's own key instead.
        params.put("empty", "");
        params.put("sign", "old");
        params.put("key", "k");
        // the MD5s of "appid=wx1&body=a+b&key=YOUR_API_KEY" and of "appid=wx1&body=a b&key=YOUR_API_KEY"
        assertEquals("5D529286D8E5551413A7D6131D5C968F", Weixin.getSign(params, true));
        assertEquals("C9EE8EC9F81845E3526CF1D510E1AF4A", Weixin.getSign(params, false));
    }
}
