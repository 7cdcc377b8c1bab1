/*
 * Callbacks ConfirmDialog fires: onConfirm from its confirm button, onCancel from either close
 * command.
 */
package com.torvatra.doudizhu;

public interface ConfirmListener {
	public void onConfirm();
	public void onCancel();
}
