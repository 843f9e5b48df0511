/*
 * Stand-in for Alipay's PayTask (payment service not rebuilt here): no payment can be made, so
 * every pay() answers unpaid (resultStatus 4000, not 9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String payInfo, boolean showLoading) {
		return "resultStatus={4000};memo={支付宝不可用};result={}";
	}

	public String getVersion() {
		return "stand-in";
	}
}
