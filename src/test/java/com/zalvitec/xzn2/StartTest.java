/*
 * Checks the pay flow's start without a pay button: launching MainActivity makes it UnityPlayer's
 * current activity, pays opens SelectActivity for a result, and a Close tap routed back through
 * MainActivity tells the game cancel.
 */
package com.zalvitec.xzn2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** The Alipay and Weixin buttons are taken in AlipayTest and WeixinTest. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String PARAM = Hosts.param("http://127.0.0.1:9/v1/sdk/pay/getOrder", 20, true, "600");

    @Test
    public void startsAndPaysOpenTheChooserForResult() {
        MainActivity main = Hosts.start();
        // UnityPlayerActivity.onCreate sets currentActivity, so this holds once setup has run it.
        assertSame(main, UnityPlayer.currentActivity);

        main.m_pay.pays(PARAM);
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SelectActivity.class.getName(), chooser.intent.getComponent().getClassName());
        // MainActivity forwards only results with this code.
        assertEquals(11, chooser.requestCode);
    }

    @Test
    public void closeButtonCancelsThroughMainActivity() {
        MainActivity main = Hosts.start();
        Hosts.pay(main, PARAM, R.id.Close);
        // Cancel is the only message the game gets.
        assertEquals(Arrays.asList("game_main.re_char_ge_android_cancel()"), Hosts.game());
    }
}
