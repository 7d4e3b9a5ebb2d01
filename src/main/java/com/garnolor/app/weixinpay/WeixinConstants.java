/*
 * Holds the WeChat app id, app secret and merchant number as string constants.
 */
package com.garnolor.app.weixinpay;

public class WeixinConstants {
	public final static String APP_ID="YOUR_WEIXIN_APP_ID";
	public final static String APP_Secret="YOUR_WEIXIN_APP_SECRET";
	/**  此账号为微信商户号*/
	public static final String MC_ID = "YOUR_WEIXIN_MCH_ID";
}
