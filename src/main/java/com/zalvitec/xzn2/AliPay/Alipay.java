/*
 * Runs one Alipay purchase in three hops: do_alipay builds and MD5-signs an order request from the
 * "_-_"-separated pay string held by PayMain, getServerInfo posts it on a worker thread, and the
 * reply handler checks the server status and optional age limits before building the client order
 * string with the server's sign. to_pay then calls the Alipay SDK's PayTask on a second worker
 * thread and passes its result to m_Handler on the main looper, which reports success or a mapped
 * error back through PayMain. init must run before do_alipay, and m_time and m_pay_price carry
 * state from the first hop to the later ones.
 */
package com.zalvitec.xzn2.AliPay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.unity3d.player.UnityPlayer;
import com.zalvitec.xzn2.OrderInfoUtil2_0;
import com.zalvitec.xzn2.PayMain;
import com.zalvitec.xzn2.R;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.sourceforge.simcpux.MD5;
import net.sourceforge.simcpux.Util;

import org.json.JSONObject;

public class Alipay
{
    /**
     * Tag on SDK result messages; m_Handler's switch ignores any other what value.
     */
    private static final int SDK_PAY_FLAG = 1;

    private PayMain m_act;
    private String  m_appid    ="";

    /**
     * Only a default; do_alipay rebuilds it from the main activity's m_sdk_url before any use.
     */
    private String  m_notify_url    ="http://sdk.game.example:8080/v1/sdk/notify/alipay";

    /**
     * Static, so every Alipay instance shares it; set by do_alipay and read later by the server
     * reply handler and m_Handler, so a second purchase started before the first finishes
     * overwrites it.
     */
    private static String   m_pay_price ="0.01";
    /**
     * Set once per purchase so the signed server request and the later client order map carry the
     * same timestamp.
     */
    private String      m_time;

    /**
     * Must be called before do_alipay, because m_act is dereferenced on every path.
     */
    public void init(PayMain act,String appid)
    {
        m_act   = act;
        m_appid = appid;
    }

    public void do_alipay()
    {
        // Must come first: m_time is used by the request built below and again in the reply
        // handler.
        setTimeStamp();
        Log.d("unity", "z001: "+m_act.m_pay_param);

        m_notify_url    = m_act.m_mainActivity.m_sdk_url+"/v1/sdk/notify/alipay";
        // Fields 8, 9 and 10 of the pay string are name, description and price; fewer than 11
        // fields throws ArrayIndexOutOfBoundsException here.
        String orderName= m_act.m_pay_param.split("_-_")[8];
        String orderDes = m_act.m_pay_param.split("_-_")[9];

        String orderPrice = m_act.m_pay_param.split("_-_")[10];
        // An m_price such as "this_600" overrides the price with its part after the first
        // underscore, here "600".
        if(m_act.m_mainActivity.m_price.contains("this_")) orderPrice = m_act.m_mainActivity.m_price.split("_")[1];
        m_pay_price = OrderInfoUtil2_0.getRealPrice(orderPrice);

        String serverParamJson = OrderInfoUtil2_0.buildServerParamAlipayJson(m_appid,orderName, orderDes, m_pay_price,m_notify_url,m_time);
        Log.d("unity", "z002: "+serverParamJson);
        // Same inputs are built twice, differing only in the boolean flag: the true result is sent
        // to the server, the false result at strTosign is what gets signed.
        String serverParam = OrderInfoUtil2_0.buildServerParam(m_act.m_pay_param,serverParamJson, true,"alipay", orderPrice);

        // If getPayKey throws, paykey stays empty and the signature is computed without a key.
        String paykey="";
        try
        {
            paykey = m_act.m_mainActivity.getPayKey();
        }
        catch(Exception e)
        {
            Log.d("unity", e.toString());
        }

        String strTosign = OrderInfoUtil2_0.buildServerParam(m_act.m_pay_param,serverParamJson,false, "alipay", orderPrice);
        Log.d("unity", "z003: "+strTosign);
        strTosign += paykey;
        // getBytes uses the platform default charset, so non-ASCII names or descriptions hash in
        // that encoding.
        String sign = MD5.getMessageDigest(strTosign.getBytes());
        // Age 0 counts as not a minor; for example age 15 yields "&minor=true" and age 0 or 20
        // yields "&minor=false".
        String orderParam = serverParam +"&sign="+sign +"&minor="+ ((m_act.m_age!=0 && m_act.m_age<18) ? true:false);
        Log.d("unity", "z004: "+orderParam);
        do_alisign(orderParam);
     }

    private void do_alisign(String orderParam)
    {
        // Built with the no-argument Handler constructor at the instantiation below, so it runs on
        // the looper of the thread that calls do_alisign.
        class ServerInfoHandler extends Handler
        {
            @Override
            public void handleMessage(Message msg)
            {
                // msg.obj is null when the HTTP post failed; parsing then fails and the catch
                // below returns after a toast, without calling pay_failed.
                String serverInfo = (String)msg.obj;
                Log.d("unity", "z005: "+serverInfo);
                JSONObject obj;
                String status;
                try
                {
                    obj = new JSONObject(serverInfo);
                    status= obj.getString("status");

                    Log.d("unity", "z006: "+serverInfo);
                }
                catch (Exception e)
                {
                    Log.d("unity", e.toString());
                    m_act.toastMes(m_act.getText(R.string.http_failed) + ": " + e.toString());
                    return;
                }

                // Only status "0" continues; any other value, including null, shows a toast and
                // reports failure to Unity.
                if((status == null) || !status.equals("0"))
                {
                    m_act.toastMes(m_act.getText(R.string.http_failed) +"："+ status);
                    m_act.pay_failed();
                    return;
                }

                try
                {
                    // Requires data.orderid and data.extra.sign; a missing key throws into the
                    // outer catch, which only logs.
                    obj = obj.getJSONObject("data");
                    JSONObject extra = obj.getJSONObject("extra");
                    String orderId = obj.getString("orderid");
                    String sign = extra.getString("sign");


                    // rweek and rmonth are read only when real-name mode is on; when the check
                    // fails, realNameCheckIsOk has already notified the player and nothing is
                    // paid.
                    if(m_act.isRealName)
                    {
                        int rWeek = obj.getInt("rweek");
                        int rMonth = obj.getInt("rmonth");

                        Log.d("unity", "handleMessage: rweek: "+rWeek);
                        Log.d("unity", "handleMessage: rMonth: "+rMonth);

                        if(!m_act.realNameCheckIsOk(m_pay_price,rWeek,rMonth)) return ;
                    }
                    Log.d("unity", "z007: "+sign);

                    try
                    {
                        // On an encoding failure the raw sign is used unchanged.
                        sign = URLEncoder.encode(sign, "UTF-8");
                    }
                    catch (Exception e)
                    {
                        Log.d("unity", e.toString());
                    }

                    String orderName =  m_act.m_pay_param.split("_-_")[8];
                    String orderDes =   m_act.m_pay_param.split("_-_")[9];
                    // Uses the server's orderId and the same m_time and m_pay_price as the signed
                    // request.
                    Map<String, String> params = OrderInfoUtil2_0.buildOrderParamAlipayMap(m_appid,orderName, orderDes, m_pay_price,m_notify_url, orderId,m_time);
                    Log.d("unity", "z008: "+m_act.m_pay_param);
					String orderParam = OrderInfoUtil2_0.buildOrderParam(params, true);
                    Log.d("unity", "z009: "+orderParam);
                    // The server's sign goes last, after all order parameters.
                    orderParam += "&sign="+sign;
                    to_pay(orderParam);
                } catch (Exception e)
                {
                    Log.d("unity", e.toString());
                }
            }
        }

        ServerInfoHandler sHandler = new ServerInfoHandler();
        getServerInfo(m_act.m_getOrder_url, orderParam, sHandler);
    }

    /**
     * Posts on a new thread and always sends exactly one message to handler: obj holds the
     * response, or stays null if HttpPosts threw.
     */
    public void getServerInfo(final String dst, final String jsonStr, final Handler handler)
    {
        Thread r = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Message msg = new Message();
                try
                {
                    String result = Util.HttpPosts(dst, jsonStr);
                    msg.obj = result;
                    Log.d("unity", "z010: "+result);
                }
                catch(Exception e)
                {
                    Log.d("unity", "z011: "+e.toString());
                }
                handler.sendMessage(msg);
            }
        });
        r.start();
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on its own thread; the result map
     * reaches the UI via m_Handler.
     */
    private void to_pay(final String orderInfo)
    {
        Runnable payRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // 构造PayTask 对象
                Log.d("unity","z012: "+orderInfo);
                PayTask alipay = new PayTask(m_act.m_mainActivity);
                // 调用支付接口
                Map<String,String> result = alipay.payV2(orderInfo,true);
                Log.d("unity","z013: "+result);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Hands back to the main looper because the handler shows toasts and calls into
                // PayMain.
                m_Handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Field initializer, so UnityPlayer.currentActivity must be non-null when Alipay is
     * constructed; binding to the main looper keeps handleMessage on the UI thread.
     */
    private Handler  m_Handler = new Handler(UnityPlayer.currentActivity.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case SDK_PAY_FLAG:
                {
					PayResult payResult = new PayResult((Map<String,String>)msg.obj);
					//对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
					String resultInfo = payResult.getResultStatus();			                // 同步返回需要验证的信息
                    Log.e("unity","SDK_PAY_FLAG handleMessage: "+resultInfo);
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultInfo, "9000")) 
                    {
						m_act.toastMes(m_act.getText(R.string.pay_done));	    //支付成功
                        m_act.pay_done(m_pay_price);
					}
                    else
                    {
						m_act.toastMes(getResults(resultInfo));                 // 其他状态码为失败
                        // Any status other than 9000 is mapped by getResults and shown both as a
                        // toast and as a Unity hint.
                        m_act.pay_tishi(getResults(resultInfo));
					}
                }
                break;
            }
        }
    };

    /**
     * Maps an SDK status code to a string resource; 8000 and 6004 share one message, and every
     * unlisted code falls to pay_error.
     */
    private String  getResults(String statusCode)
    {
        if (statusCode.equals("8000"))
        {
            return m_act.getText(R.string.ContactCustomerService);			 //普通错误
        }
        else if (statusCode.equals("4000"))
        {
            return m_act.getText(R.string.pay_failed);		// 订单支付失败
        }
        else if (statusCode.equals("5000"))
        {
            return m_act.getText(R.string.repeat_request);		 //重复请求
        }
        else if (statusCode.equals("6001"))
        {
            return m_act.getText(R.string.pay_cancel);		// 用户中途取消
        }
        else if (statusCode.equals("6002"))
        {
            return m_act.getText(R.string.NetworkConnectionError);		// 网络连接出错
        }
        else if (statusCode.equals("6004"))
        {
            return m_act.getText(R.string.ContactCustomerService);		 //普通错误
        }
        else
        {
            return m_act.getText(R.string.pay_error);			// 其他支付错误
        }
    }

    /**
     * Formats the current instant in GMT+8 whatever the device zone is, e.g. 14:00:00 UTC gives a
     * time part of 22:00:00.
     */
    private void setTimeStamp()
    {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
        df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // The Calendar round trip yields the same instant as the Date created below.
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        //使用SimpleDateFormat调用format方法，并使用Calendar.getTime返回Date对象
        m_time = df.format(calendar.getTime());
        Log.e("unity","timestamp: "+m_time);
    }
}
