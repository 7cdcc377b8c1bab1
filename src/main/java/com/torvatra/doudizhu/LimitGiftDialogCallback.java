/*
 * Handles the result of the limited gift payment started by GiftDialogScreen: success adds 1500
 * coins, closes the dialog, updates whichever coin display the dialog came from, and saves.
 */
package com.torvatra.doudizhu;

import com.torvatra.callback.PayCallback;

final class LimitGiftDialogCallback
implements PayCallback {
    final GiftDialogScreen dialog;

    LimitGiftDialogCallback(GiftDialogScreen giftDialogScreen) {
        this.dialog = giftDialogScreen;
    }

    @Override
    public final void onFinish() {
        GameConfig.showToast("\u606d\u559c\u4f60\u83b7\u5f97\u9650\u65f6\u793c\u5305\uff0c1000\u6b22\u4e50\u8c46\u518d\u9001500");
        GameConfig.coins += 1500;
        this.dialog.animateScale(1, 0.1f, 0.1f);
        if (this.dialog.table != null) {
            this.dialog.table.beanMeter.setValue(GameConfig.coins);
        }
        if (this.dialog.mainScreen != null) {
            MainScene.coinsDisplay.setValue(GameConfig.coins);
        }
        SaveData.saveGold();
        GameConfig.showToast("\u9886\u53d6\u793c\u5305\u6210\u529f\uff01");
    }

    /**
     * An error or a cancellation leaves the coins unchanged and the dialog open, so it can be
     * confirmed again or closed.
     */
    @Override
    public final void onError() {
    }

    @Override
    public final void onCancel() {
    }
}
