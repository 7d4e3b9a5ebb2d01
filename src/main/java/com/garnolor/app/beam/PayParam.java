/*
 * Read-only set of payment call parameters: app and partner ids, prepayId, extendField, nonceStr,
 * timestamp and sign, all kept as strings, the timestamp included; nothing in the class builds or
 * checks the sign.
 */
package com.garnolor.app.beam;

public class PayParam {

	private String appId;
	private String partnerId;
	private String prepayId;
	private String extendField;
	private String nonceStr;
	private String timestamp;
	private String sign;

	public String getAppId() {
		return appId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getPrepayId() {
		return prepayId;
	}

	public String getExtendField() {
		return extendField;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getSign() {
		return sign;
	}
}
