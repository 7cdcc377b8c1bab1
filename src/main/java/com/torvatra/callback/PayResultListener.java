/*
 * Adapts the payment SDK's listener to PayCallback: cancel, failure and success each forward to
 * the matching callback method, ignoring the result map and the failure code.
 */
package com.torvatra.callback;

import cn.egame.terminal.paysdk.EgamePayListener;

import java.util.Map;

final class PayResultListener implements EgamePayListener {
	final ToolPayer owner;
	private final PayCallback callback;
	PayResultListener(ToolPayer paymgr, PayCallback paycallback) {
		owner = paymgr;
		callback = paycallback;
	}
	 public final void payCancel(Map map)
	 {
		 callback.onCancel();
	 }
	 
	 public final void payFailed(Map map, int i)
	 {
		 callback.onError();
	 }
	 
	 public final void paySuccess(Map map)
	 {
		 callback.onFinish();
	 }
}
