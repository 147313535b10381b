/*
 * Stand-in for the payment SDK's PayTask (com.alipay.sdk.app), written from this project's caller
 * (solo.alipay.AlipayManager). Payment is not available here: payV2 never pays and always answers
 * "6001" (cancelled), with a memo saying so.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "6001");
		result.put("result", "");
		result.put("memo", "payment not available");
		return result;
	}
}
