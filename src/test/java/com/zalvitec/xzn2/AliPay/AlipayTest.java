/*
 * Drives the Alipay button end to end: each test starts MainActivity, has the game call pays with
 * a param aimed at a local OrderServer, taps Alipay in the chooser and reads the game's messages
 * from the UnityPlayer log. PayTask answers unpaid unless a test loads PaidPayTask. JUnit makes a
 * new instance per test, so each gets its own server, stopped after it.
 */
package com.zalvitec.xzn2.AliPay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvitec.xzn2.Hosts;
import com.zalvitec.xzn2.MainActivity;
import com.zalvitec.xzn2.OrderInfoUtil2_0;
import com.zalvitec.xzn2.PayMain;
import com.zalvitec.xzn2.R;

import gameserver.OrderServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlipayTest {
    private final OrderServer server;
    private MainActivity main;

    public AlipayTest() throws Exception {
        // Port 0 lets the system pick a free port, read back through port(); the key must equal
        // MainActivity's pay key or every sign is refused.
        server = new OrderServer(0, "YOUR_PAY_KEY");
    }

    @Before
    public void start() {
        main = Hosts.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Pays through Alipay as the game and the user do; returns what the game has received. */
    private List<String> payWithAlipay(OrderServer orders, int age, boolean realName, String fen) throws Exception {
        // The log keeps earlier messages within a test, so the wait is for one more than before,
        // not for any.
        int before = Hosts.game().size();
        Hosts.pay(main, Hosts.param("http://127.0.0.1:" + orders.port() + "/v1/sdk/pay/getOrder", age, realName, fen), R.id.Alipay);
        Hosts.waitFor(() -> Hosts.game().size() > before);
        return Hosts.game();
    }

    @Test
    public void unpaidOrderTellsTheGameWhy() throws Exception {
        assertEquals(Arrays.asList("game_main.re_char_ge_android_tishi(支付已取消)"), payWithAlipay(server, 20, true, "600"));
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), Hosts.logs("AppsFlyerLib"));
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void paidOrderIsDoneAndReported() throws Exception {
        assertEquals(Arrays.asList("game_main.re_char_ge_android_done()"), payWithAlipay(server, 20, true, "600"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // ¥6 is the 600 fen in yuan; diamond, 钻石 and 1001 are item fields of the param.
        assertTrue(Hosts.logs("GameReportHelper").get(0).contains("diamond 钻石 1001 x1 alipay ¥6 "));
        assertTrue(Hosts.logs("AppsFlyerLib").get(0).contains("af_revenue=6.0"));
    }

    @Test
    public void orderTheServerRefusesFails() throws Exception {
        // A server with another key computes a different sign and answers status 1, which the
        // toast shows.
        OrderServer otherKey = new OrderServer(0, "ANOTHER_KEY");
        try {
            assertEquals(Arrays.asList("game_main.re_char_ge_android_failed()"), payWithAlipay(otherKey, 20, true, "600"));
            assertEquals("订单请求失败：1", ShadowToast.getTextOfLatestToast());
        } finally {
            otherKey.stop();
        }
    }

    @Test
    public void minorsLimits() throws Exception {
        // in the flow, on the order's answer, only when the param asks for the real-name check
        assertEquals(Arrays.asList("game_main.re_char_ge_android_Pay_tishi(50)"), payWithAlipay(server, 15, true, "6000"));
        assertEquals(0, ShadowToast.shownToastCount());
        // Without the real-name flag the same minor goes on to pay and is cancelled; index 1
        // because the log still holds the first answer.
        assertEquals("game_main.re_char_ge_android_tishi(支付已取消)", payWithAlipay(server, 15, false, "6000").get(1));

        PayMain pay = main.m_pay;
        pay.m_age = 0;
        assertTrue(pay.realNameCheckIsOk("1000.00", 0, 0));
        pay.m_age = 18;
        assertTrue(pay.realNameCheckIsOk("1000.00", 0, 0));
        pay.m_age = 7;
        // Ages 0 and 18 pass even 1000.00; age 7 is refused even at 0.01, by toast only, sending
        // the game nothing.
        assertFalse(pay.realNameCheckIsOk("0.01", 0, 0));
        assertEquals("根据国家相关规定，小孩子不能充值哦", ShadowToast.getTextOfLatestToast());
        pay.m_age = 15;
        // For 15 the third argument, in fen, adds to the price: 150.00 + 49.99 stays under 200 and
        // passes, 190.00 + 10.00 reaches it and fails, as does 50.00 alone.
        assertTrue(pay.realNameCheckIsOk("49.99", 0, 15000));
        assertFalse(pay.realNameCheckIsOk("50.00", 0, 0));
        assertFalse(pay.realNameCheckIsOk("200.00", 0, 0));
        assertFalse(pay.realNameCheckIsOk("10.00", 0, 19000));
        pay.m_age = 17;
        // For 17 the bounds are 100 alone and 400 in sum: 300.00 + 99.99 passes, 390.00 + 10.00
        // fails.
        assertTrue(pay.realNameCheckIsOk("99.99", 0, 30000));
        assertFalse(pay.realNameCheckIsOk("100.00", 0, 0));
        assertFalse(pay.realNameCheckIsOk("10.00", 0, 39000));
        String tishi = "game_main.re_char_ge_android_Pay_tishi";
        // Entries 2 to 6 are the five refusals in call order, after the two flow answers.
        assertEquals(Arrays.asList(tishi + "(50)", tishi + "(200)", tishi + "(200)", tishi + "(100)", tishi + "(400)"),
                Hosts.game().subList(2, 7));
    }

    @Test
    public void realPriceIsYuanWithTwoDecimals() {
        assertEquals("6.00", OrderInfoUtil2_0.getRealPrice("600"));
        assertEquals("0.01", OrderInfoUtil2_0.getRealPrice("1"));
        assertEquals("123.45", OrderInfoUtil2_0.getRealPrice("12345"));
    }
}
