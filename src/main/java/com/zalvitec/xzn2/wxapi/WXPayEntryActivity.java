/*
 * Receives the WeChat SDK's result for a payment and forwards it to the payment activity held in
 * Weixin's static fields. onCreate and onNewIntent both pass the incoming intent to the SDK, which
 * calls back onResp. onResp maps the error code to pay_done, pay_failed or pay_cancel and then
 * closes the activity. Weixin.init must have run first, since m_app_id and m_act are read without
 * checks.
 */
package com.zalvitec.xzn2.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalvitec.xzn2.OrderInfoUtil2_0;
import com.zalvitec.xzn2.R;

public class WXPayEntryActivity extends Activity implements
		IWXAPIEventHandler {

	private static final String TAG = "unity";
	
    private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, Weixin.m_app_id);
    	api.handleIntent(getIntent(), this);
    	Log.d(TAG, "z100: onCreate()");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent when this activity instance is
		// reused.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d(TAG, "z101: onReq()");
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "z102: onPayFinish, errCode = " + resp.errCode);
		
		if(resp.errCode == BaseResp.ErrCode.ERR_OK){
			Weixin.m_act.toastMes((String) getText(R.string.pay_done));
			// The reported price is the one do_weixinpay stored in Weixin.m_pay_price, passed
			// through getRealPrice.
			Weixin.m_act.pay_done(OrderInfoUtil2_0.getRealPrice(Weixin.m_pay_price));
		}else if(resp.errCode == BaseResp.ErrCode.ERR_COMM){
			Weixin.m_act.toastMes((String) getText(R.string.pay_failed));
			Weixin.m_act.pay_failed();
		}else{
			// Any code other than ERR_OK or ERR_COMM is reported as a cancel, with no toast.
			Weixin.m_act.pay_cancel();
		}
		finish();
	}
}
