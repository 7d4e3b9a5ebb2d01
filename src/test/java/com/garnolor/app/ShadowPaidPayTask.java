package com.garnolor.app;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only: makes Alipay answer "paid" (9000). Use with
 * {@code @Config(shadows = ShadowPaidPayTask.class, instrumentedPackages = "com.alipay.sdk")}.
 */
@Implements(PayTask.class)
public class ShadowPaidPayTask {
	@Implementation
	protected String pay(String orderInfo) {
		return "resultStatus={9000};memo={};result={" + orderInfo + "}";
	}
}
