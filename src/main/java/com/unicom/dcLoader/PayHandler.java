package com.unicom.dcLoader;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Routes SDK payment results: codes 100021 and 100022 re-initialise the SDK, 100022 and 100023
 * retry the payment, and every other code goes to the pay callback.
 */
class PayHandler extends Handler {

	PayHandler(Utils p_util) {
		this.utils = p_util;
	}

	final Utils utils;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		String text = msg.obj.toString();
		// msg.obj text must hold "[" and "[paycode=<code>]", as in "Paid[paycode=001]"; without
		// them substring throws.
		String feeMessage = text.substring(0, text.indexOf("["));
		String payCode = text.substring(
				text.indexOf("[paycode=") + "[paycode=".length(),
				text.indexOf("]"));
		if (msg.arg1 == 100021) {
			Log.e(Utils.class.getSimpleName(), "------------------>100021");
			utils.setPayState(-1);
			utils.initSDK(utils.getAppId(), utils.getInitFlag());
		} else if (msg.arg1 == 100022) {
			Log.e(Utils.class.getSimpleName(), "------------------>100022");
			utils.setPayState(-1);
			utils.initSDK(utils.getAppId(), utils.getInitFlag());
			utils.pay(utils.getAppId(), utils.getOrderId(),
					Utils.getPayCallback());
		} else if (msg.arg1 == 100023) {
			utils.pay(utils.getAppId(), utils.getOrderId(),
					Utils.getPayCallback());
		} else {
			Utils.getPayCallback()
					.PayResult(payCode, msg.arg1, feeMessage);
		}
	}
}
