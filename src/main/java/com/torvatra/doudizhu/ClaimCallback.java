/*
 * Listener for the claim-success dialog; both handlers are empty, so closing the dialog does
 * nothing further.
 */
package com.torvatra.doudizhu;

final class ClaimCallback implements ConfirmListener {
    final ClaimTask owner;

    ClaimCallback(ClaimTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onConfirm() {
    }

    @Override
    public final void onCancel() {
    }
}
