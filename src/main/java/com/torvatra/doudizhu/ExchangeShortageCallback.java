/*
 * Listener for the shortage dialog; both handlers are empty, so dismissing it changes no state.
 */
package com.torvatra.doudizhu;

final class ExchangeShortageCallback implements ConfirmListener {
    final ExchangeScene owner;

    ExchangeShortageCallback(ExchangeScene owner) {
        this.owner = owner;
    }

    @Override
    public final void onConfirm() {
    }

    @Override
    public final void onCancel() {
    }
}
