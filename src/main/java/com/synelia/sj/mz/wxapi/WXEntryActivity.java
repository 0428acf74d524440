/*
 * Relays a WeChat SDK result back to AppActivity. onCreate passes the launching intent to the SDK,
 * which calls onResp. onResp posts a login code or an outcome string through the static
 * AppActivity.myHandler, then finishes and brings AppActivity forward. onReq ignores incoming
 * requests.
 */
package com.synelia.sj.mz.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.synelia.yqhlddz.mz.AppActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		// handleIntent must run with this activity as the handler, or onResp is never called back
		// here.
		api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {

		String result = null;
		// Stays 10700 for every outcome except ERR_OK carried by a SendAuth.Resp, which switches
		// to 10708 and sends the login code in place of a status string.
		int msgId = 10700;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_BAN:
			result = "errcode_ban";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "errcode_deny";
			break;
		case BaseResp.ErrCode.ERR_OK:
			result = "errcode_success";

			if(resp instanceof SendAuth.Resp){
				SendAuth.Resp loginResp = (SendAuth.Resp)resp;
				result = loginResp.code;
				msgId = 10708;
			}

			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "errcode_cancel";
			break;
		default:
			result = "errcode_unknown";
			break;
		}

		Message msg = new Message();
		msg.what = msgId;
		msg.obj = result;
		AppActivity.myHandler.sendMessage(msg);
		this.finish();

		//Bring the main activity back to the front
		Intent intent = new Intent(this,AppActivity.class);
		// With SINGLE_TOP and REORDER_TO_FRONT, an existing AppActivity is moved to the front
		// instead of being stacked a second time.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		this.startActivity(intent);
	}

}
