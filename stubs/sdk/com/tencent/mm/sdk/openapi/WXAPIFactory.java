/*
 * Stand-in for the WeChat open SDK, which no registry serves: WeChat is never installed here, so
 * isWXAppInstalled() answers false and sendReq sends nothing and answers false; nothing is ever paid.
 * handleIntent reads an answer in the SDK's own intent extras ("_wxapi_command_type",
 * "_wxapi_baseresp_errcode", "_wxapi_baseresp_errstr", "_wxapi_baseresp_transaction"), which only
 * WeChat (or a test standing in for it) sends, and hands a pay answer to the handler's onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getIntExtra("_wxapi_command_type", 0) != ConstantsAPI.COMMAND_PAY_BY_WX)
					return false;
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
				resp.errStr = intent.getStringExtra("_wxapi_baseresp_errstr");
				resp.transaction = intent.getStringExtra("_wxapi_baseresp_transaction");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
