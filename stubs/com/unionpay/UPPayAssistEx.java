/*
 * Stand-in for UnionPay's UPPayAssistEx (payment plug-in not rebuilt here): startPay opens the
 * stand-in plug-in screen, which answers unpaid (pay_result "fail").
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		activity.startActivityForResult(new Intent(activity, PayActivity.class).putExtra("tn", tn), 10);
		return 0;
	}

	public static void installUPPayPlugin(Context context) {
	}
}
