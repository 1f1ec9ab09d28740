/*
 * Holds the state of one purchase parsed from Unity's "_-_"-separated string, opens SelectActivity
 * as a chooser, and hands the chosen method to Alipay or Weixin. Alipay reads m_pay_param, m_age,
 * isRealName and m_getOrder_url back from here and calls realNameCheckIsOk and the pay_* methods.
 * Outcomes go to the Unity object "game_main", and pay_done also logs to the ad analytics SDKs.
 * init must run before pays, and each chooser result is passed to onActivityResults.
 */
package com.zalvitec.xzn2;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.bytedance.applog.game.GameReportHelper;
import com.unity3d.player.UnityPlayer;
import com.zalvitec.xzn2.AliPay.Alipay;
import com.zalvitec.xzn2.wxapi.Weixin;

import java.util.HashMap;
import java.util.Map;

public class PayMain {

    public MainActivity m_mainActivity;

    //!==========Unity 支付使用参数============
    public boolean isRealName;
    /**
     * 0 means no age limits apply, both here and in Alipay's minor flag.
     */
    public int	    m_age;
    /**
     * Default only; pays replaces it with field 12.
     */
    public String	m_getOrder_url	   ="http://sdk.game.example:8080/v1/sdk/pay/getOrder";
    /**
     * Whole raw string, kept because Alipay splits it again for fields 8 to 10.
     */
    public String   m_pay_param		   ="";

    //====功能函数=======
    private Alipay  m_alipay;
    private Weixin  m_weixin;

    //!==========巨量引擎参数=================
    public String   m_pay_id;
    public String   m_pay_type;
    public String   m_juliangpay_type;
    public String   m_juliangpay_pname;
    /**
     * Whole yuan after integer division in pays.
     */
    public int 	    m_juliangpay_price;

    //! ============================ Pay ==========================================================
    public void init(MainActivity mainActivity)
    {
        // Alipay is constructed here, so its main-looper Handler is bound now and needs a current
        // Unity activity.
        m_mainActivity         = mainActivity;

        m_alipay               = new Alipay();
        m_alipay.init(this,"YOUR_ALIPAY_APP_ID");
        m_weixin               = new Weixin();
        m_weixin.init(m_mainActivity,this,"YOUR_WECHAT_APP_ID","YOUR_WECHAT_MCH_ID");
    }

    public void pays(String pay_param)
    {
        // The string needs at least 16 "_-_" fields; fields 6 and 14 must parse as integers or
        // NumberFormatException is thrown.
        m_pay_param                  = pay_param;
        m_pay_id                     = m_pay_param.split("_-_")[4];
        m_pay_type                   = m_pay_param.split("_-_")[11];
        m_getOrder_url               = m_pay_param.split("_-_")[12];
        m_age                        = Integer.parseInt(m_pay_param.split("_-_")[14]);
        isRealName                   = m_pay_param.split("_-_")[15].equals("true");
        m_juliangpay_price           = Integer.parseInt(m_pay_param.split("_-_")[6]);
        // Integer division truncates, e.g. field 6 "1299" becomes 12.
        m_juliangpay_price           = m_juliangpay_price/100;
        m_juliangpay_pname           = m_pay_param.split("_-_")[5];

        Intent intent = new Intent(m_mainActivity.getApplicationContext(),SelectActivity.class);
        // The chooser answers with a "select" extra, which is handled by onActivityResults.
        m_mainActivity.startActivityForResult(intent,11);
    }

    //!检查是否可以购买
    public boolean realNameCheckIsOk(String price,int rWeek,int rMonth)
    {
        // Adults and age 0 always pass; otherwise the price string becomes an integer and is
        // checked against the age band's single-payment and monthly limits.
        if(m_mainActivity.m_pay.m_age == 0 || m_mainActivity.m_pay.m_age >=18) return true;

        // Removes every '.', so "6.00" becomes 600 and "0.01" becomes 1; a price with one decimal
        // such as "6.5" gives 65.
        if(price.contains("."))
        {
            String strprice = "";
            for(int i=0;i<price.length();i++)
            {
                if(price.charAt(i) == '.') continue;
                strprice += price.charAt(i);
            }
            price = strprice;
        }
        int IsOkprice = Integer.parseInt(price);
        Log.d("unity", "IsOkprice: "+IsOkprice);

        // Under 8 is always refused with a toast.
        if(m_mainActivity.m_pay.m_age < 8)  // < 8
        {
            m_mainActivity.m_pay.toastMes("根据国家相关规定，小孩子不能充值哦");
            return false;
        }
        else if(m_mainActivity.m_pay.m_age < 16) // < 16
        {
            // Ages 8 to 15: a payment from 5000 up to 19999 is refused with hint "50"; otherwise
            // price plus rMonth of 20000 or more is refused with "200", e.g. 3000 + 18000 = 21000.
            if(IsOkprice >= 50 *100 && IsOkprice < 200 *100 )
            {
                UnityPlayer.UnitySendMessage("game_main", "re_char_ge_android_Pay_tishi", "50");//根据国家相关规定，单次支付最高50元，月总额最高200元
                return false;
            }
            else if(IsOkprice+rMonth >= 200*100)
            {
                UnityPlayer.UnitySendMessage("game_main", "re_char_ge_android_Pay_tishi", "200");
                return false;
            }
        }
        else if(m_mainActivity.m_pay.m_age < 18)
        {
            // Ages 16 and 17 use doubled bounds, 10000 to 39999 for one payment and 40000 for the
            // monthly total.
            if(IsOkprice >= 100 *100 && IsOkprice < 400*100)
            {
                UnityPlayer.UnitySendMessage("game_main", "re_char_ge_android_Pay_tishi", "100");
                return false;
            }
            else if(IsOkprice+rMonth >= 400*100)
            {
                UnityPlayer.UnitySendMessage("game_main", "re_char_ge_android_Pay_tishi", "400");
                return false;
            }
        }

        return true;
    }

    /**
     * "0" starts Alipay, "1" starts WeChat Pay, "-1" reports cancel; any other value does nothing.
     */
    public void onActivityResults(Intent data)
    {
        String _select = data.getStringExtra("select");
        if(_select.equals("0"))
        {
            m_alipay.do_alipay();
            m_juliangpay_type = "alipay";
        } else if(_select.equals("1"))
        {
            m_weixin.do_weixinpay();
            m_juliangpay_type = "wechat";
        } else if(_select.equals("-1"))
        {
            pay_cancel();
        }
    }


    public void pay_done(String price)
    {
        // Unity is told of success before price is parsed, so a non-numeric price throws only
        // after that notice.
        UnityPlayer.UnitySendMessage("game_main", "re_char_ge_android_done", "");

        //巨量引擎
        if(m_mainActivity.m_LDdata)
            GameReportHelper.onEventPurchase(m_pay_type,m_juliangpay_pname, m_pay_id, 1, m_juliangpay_type, "¥", true, m_juliangpay_price);

        // AF
        float price1 = Float.parseFloat(price);
        Map<String,Object> values= new HashMap<>();
        values.put("af_revenue",price1);
        values.put("af_content_type",m_pay_type);
        values.put("af_content_id",m_pay_id);
        values.put("af_currency","CNY");
        AppsFlyerLib.getInstance().logEvent(this.m_mainActivity.getApplicationContext(), "af_purchase", values);
    }

    public void pay_failed()
    {
        UnityPlayer.UnitySendMessage("game_main", "re_char_ge_android_failed", "");
    }

    public void pay_cancel()
    {
        UnityPlayer.UnitySendMessage("game_main", "re_char_ge_android_cancel", "");
    }

    public void pay_tishi(String tishis)
    {
        UnityPlayer.UnitySendMessage("game_main", "re_char_ge_android_tishi", tishis);
    }

    public void toastMes(String mes)
    {
        Toast.makeText(m_mainActivity,mes,Toast.LENGTH_SHORT).show();
    }

    public String getText(int index)
    {
        // The resource text is cast to String, so only plain, unstyled strings fit.
        return (String) m_mainActivity.getResources().getText(index);
    }
}
