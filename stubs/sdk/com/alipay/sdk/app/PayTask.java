/*
 * Stand-in for the Alipay SDK, which no registry serves: there is no Alipay here, so pay() always
 * answers "not paid" (resultStatus 6001, the user cancelled), in Alipay's result format
 * resultStatus={...};memo={...};result={...}. It never answers 9000 (paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
