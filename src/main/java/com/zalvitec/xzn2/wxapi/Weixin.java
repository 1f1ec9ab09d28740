/*
 * Runs a WeChat payment in stages. do_weixinpay builds a signed order request from the parameters
 * held by the shared PayMain, and getServerInfo posts it on a new thread. ServerInfoHandler then
 * parses the server reply on the handler's thread and calls to_pay, which sends a PayReq to the
 * WeChat app. The result comes back through WXPayEntryActivity, which reads the static app id,
 * activity and price set here, so init must run before do_weixinpay or any payment callback.
 */
package com.zalvitec.xzn2.wxapi;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;
import com.zalvitec.xzn2.MainActivity;
import com.zalvitec.xzn2.OrderInfoUtil2_0;
import com.zalvitec.xzn2.PayMain;
import com.zalvitec.xzn2.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import net.sourceforge.simcpux.MD5;
import net.sourceforge.simcpux.Util;

import org.json.JSONObject;

public class Weixin{
	public static String m_app_id;
	public static String m_partner_id;
	public static PayMain m_act;
	/**
	 * Price of the current order: do_weixinpay overwrites it, and the real-name check and
	 * WXPayEntryActivity read it later.
	 */
	public static String m_pay_price = "1";
	private IWXAPI m_wx;
	private String m_notify_url = "http://sdk.vendor.example:8080/v1/sdk/notify/wepay";
	
	public void init(MainActivity main_act, 
					 PayMain act, 
					 String app_id,
					 String partner_id){
		m_app_id = app_id;
		m_partner_id = partner_id;
		m_act    = act;
		
		m_wx = WXAPIFactory.createWXAPI(main_act, m_app_id, false);
		m_wx.registerApp(m_app_id);
	}
	
	public void do_weixinpay(){
		if(!m_wx.isWXAppInstalled()){
			UnityPlayer.UnitySendMessage("game_main", "re_char_ge_android_tishi", "没有安装微信");
			return;
		}
		// Rebuilt from the main activity's SDK base URL on every payment, replacing the field's
		// initial value.
		m_notify_url = m_act.m_mainActivity.m_sdk_url + "/v1/sdk/notify/wepay";
		Log.d("unity", "z001: " + m_act.m_pay_param);
		// m_pay_param is split on "_-_", with index 8 the order name, 9 the body and 10 the price,
		// so fewer than 11 fields throws here.
		String[]p_arr = m_act.m_pay_param.split("_-_");
		String order_name = p_arr[8];
		String order_body = p_arr[9];
		// A main-activity price like "this_6" overrides the parameter price, and split("_")[1]
		// gives "6".
		if(m_act.m_mainActivity.m_price.contains("this_")){
			m_pay_price = m_act.m_mainActivity.m_price.split("_")[1];
		}else{
			m_pay_price = p_arr[10];
		}
		String server_param_json = OrderInfoUtil2_0.buildServerParamWXJson(m_app_id,order_name, order_body, m_pay_price, m_partner_id, m_notify_url);
		Log.d("unity", "z002: " + server_param_json);
		// The same parameters are built twice: with true for the text sent as the request body,
		// with false for the text that is hashed below.
		String sign_msg = OrderInfoUtil2_0.buildServerParam(m_act.m_pay_param, server_param_json, true, "wepay",m_pay_price);
		String key = "";
		try {
			// If getPayKey throws, key stays empty and the MD5 covers the unsigned text alone.
			key = m_act.m_mainActivity.getPayKey();
		} catch (Exception e) {
			Log.d("unity", e.toString());
		}
		String unsign_msg = OrderInfoUtil2_0.buildServerParam(m_act.m_pay_param, server_param_json, false, "wepay",m_pay_price);
		Log.d("unity", "z003: "+ unsign_msg);
		unsign_msg += key;
		String sign = MD5.getMessageDigest(unsign_msg.getBytes());
		// minor is false when age is 0 or at least 18, so age 15 sends minor=true.
		String order_param = sign_msg + "&sign=" + sign + "&minor=" + (m_act.m_age == 0 || m_act.m_age>=18?false:true);
		Log.d("unity", "z004: "+ order_param);
		ServerInfoHandler handler = new ServerInfoHandler();
		
		getServerInfo(m_act.m_getOrder_url, order_param, handler);
	}
	
	public void getServerInfo(final String url, final String order_param, final Handler handler) { 
	     new Thread(new Runnable() { 
	         public void run() { 
	              // If the POST throws, msg.obj stays null but the message is still sent, so the
	              // handler runs either way.
	              Message msg = new  Message(); 
	              try { 
	              	String pay_msg = Util.HttpPosts(url, order_param); 
	              	msg.obj = pay_msg;
	              	Log.d("unity", "z005: " + pay_msg);
	              } catch (Exception e) { 
	            	  Log.d("unity", "http: " + e.toString());
	              }
	              handler.sendMessage(msg); 
	        }
	     }).start(); 
	} 
	
	/**
	 * Created in do_weixinpay with the no-argument Handler constructor, so it binds to that
	 * thread's Looper and handleMessage runs there.
	 */
	class ServerInfoHandler extends Handler{
		public void handleMessage(Message msg){
			JSONObject data_json = null;
			String http_status = null;
			String http_msg = (String)msg.obj;
			Log.d("unity", "z006: " + http_msg);
			try{
				// A null or non-JSON reply throws here and ends with a failure toast, without
				// calling pay_failed.
				data_json = new JSONObject(http_msg);
				
				http_status = data_json.getString("status");
				Log.d("unity", "z007: http_status" + http_status);
				
			}catch(Exception e){
				Log.d("unity: ",e.toString());
				m_act.toastMes(m_act.getText(R.string.http_failed) + ": " + e.toString());
				return;
			}
			
			// Only status "0" continues; any other value, such as "1", shows a toast and reports
			// pay_failed.
			if(http_status == null || !http_status.equals("0")){
				m_act.toastMes(m_act.getText(R.string.http_failed));
				m_act.pay_failed();
				return;
			}
			
			try{
				JSONObject http_json = data_json.getJSONObject("data");
				JSONObject dat_json = http_json.getJSONObject("extra");
				// getString throws when orderid is absent, so such a reply is dropped by the catch
				// below.
				http_json.getString("orderid");
				String sign = dat_json.getString("sign");
				
				// For real-name accounts the server's rweek and rmonth go to realNameCheckIsOk
				// with the price, and a false result stops before any payment request.
				if(m_act.isRealName){
					int rWeek = http_json.getInt("rweek");
					int rMonth = http_json.getInt("rmonth");
					Log.d("unity", "handleMessage: rweek: " + rWeek);
					Log.d("unity", "handleMessage: rMonth: " + rMonth);
					if(!m_act.realNameCheckIsOk(m_pay_price, rWeek, rMonth)){
						return;
					}
				}
				
				String prepay_id = dat_json.getString("prepayid");
				String noncestr = dat_json.getString("noncestr");
				String timestamp = dat_json.getString("timestamp");
				
				Log.d("unity", "Z008: " + dat_json);
				
				// If encoding throws partway, the values already encoded keep their new form and
				// the rest stay raw.
				try {
					sign = URLEncoder.encode(sign, "UTF-8");
					prepay_id = URLEncoder.encode(prepay_id, "UTF-8");
					noncestr = URLEncoder.encode(noncestr, "UTF-8");
					timestamp = URLEncoder.encode(timestamp, "UTF-8");
				} catch (Exception e) {
					Log.d("unity", e.toString());
				}
				
				to_pay(sign, prepay_id, timestamp, noncestr);
			}catch(Exception e){
				Log.d("unity: ",e.toString());
			}
		}
	}

	private void to_pay(String sign,String prepay_id,String timestamp, String noncestr){
		Log.d("unity", "z009: to_pay()");
		PayReq req = new PayReq();
		req.appId 		= m_app_id;
		req.partnerId 	= m_partner_id;
		req.prepayId 	= prepay_id;
		req.nonceStr 	= noncestr;
		req.timeStamp 	= timestamp;
		req.packageValue= "Sign=WXPay";
		
		// This sorted map only feeds the log loop below, because the request carries the server's
		// sign rather than a hash of these values.
		SortedMap<String,String> parameters = new TreeMap<String,String>();
		parameters.put("appid", m_app_id);
		parameters.put("partnerid", m_partner_id);
		parameters.put("prepayid", prepay_id);
		parameters.put("package", "Sign=WXPay");
		parameters.put("noncestr", noncestr);
		parameters.put("timestamp", timestamp);
		
		Iterator<Map.Entry<String, String>> it = parameters.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<String,String>entry = it.next();
			Log.d("unity", "z010: " + entry.getKey() + "-->" + entry.getValue());
		}
		
		req.sign = sign;
		Log.d("unity", "z10: sign-->" + req.sign);
		// checkArgs is only logged, and sendReq runs whatever it returns.
		Log.d("unity", "z11: request:" + req.checkArgs());
		m_wx.sendReq(req);
		Log.d("unity", "z012: END");
	}
	
    /**
     * Joins key=value& for each entry in ascending key order, appends the key parameter and
     * returns the uppercase MD5 hex. For example, {b=2, a=1} is hashed as "a=1&b=2&key=...".
     */
    public static String getSign(SortedMap<String, String> sortedParams,boolean encode) {
        StringBuffer content = new StringBuffer();

        Set<Map.Entry<String, String>> entrys = sortedParams.entrySet();
        for (Map.Entry<String, String> param : entrys) {
            String key = param.getKey();
            
            String value = "";
			try {
				if(encode){
					value = URLEncoder.encode(param.getValue(), "UTF-8");
				}else{
					value = param.getValue().toString();
				}
			} catch (UnsupportedEncodingException e) {
				Log.d("unity", "utf8error:" + param.getValue());
				// When UTF-8 encoding fails, the raw value is used instead.
				value = param.getValue();
			}

            // skip empty values and the sign/key entries themselves
            if (value != null && !"".equals(value) && !"sign".equals(key) && !"key".equals(key)) {
                content.append(key + "=" + value + "&");
            }
        }
        Log.d("unity", content.toString());
        content.append("key=YOUR_API_KEY");
        return MD5.getMessageDigest(content.toString().getBytes()).toUpperCase();
    }
}
