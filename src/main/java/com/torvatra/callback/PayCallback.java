/*
 * Receives the outcome of a payment: success, failure or cancel.
 */
package com.torvatra.callback;

public interface PayCallback {
	 public abstract void onFinish();
	 public abstract void onError();
	 public abstract void onCancel();
}
