/*
 * Holds the reply that issues a payment-plugin order: an optional server message, or the signed
 * order fields and recordId that forwardToUnionPay and the result request read.
 */
package com.garrira.android.authentication;

import jv.framework.model.JVModel;

import service.garrira.model.LuJson;

/**
 * 跳转银联支付的参数
 */
public class AuthenticationForwardUnionPayModel extends LuJson {
	public String message;
	public Data data;
	
	public static class Data extends JVModel {
		public String merchantId;
		public String merchantOrderId;
		public String merchantOrderTime;
		public String orderKey;
		public String sign;
		public String recordId;

		@Override
		public void setDefaultValue() {

		}
	}

}
