/*
 * Payment data for one order: orderId, a nested PayParam, and outTradeNo, subject, body, totalFee
 * and notifyUrl as strings. orderId is the only field with a setter, so it can be filled in after
 * creation.
 */
package com.garnolor.app.beam;

public class PayResultBeam {

	private int orderId;
	private PayParam payParam;
	private String outTradeNo;
	private String subject;
	private String body;
	private String totalFee;
	private String notifyUrl;

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public PayParam getPayParam() {
		return payParam;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}
}
