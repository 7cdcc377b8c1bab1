/*
 * Answers a confirmation on the table scene. Confirming shows a notice and starts payment "009",
 * whose result is handled by GiftPurchaseResultCallback with this object as its link back to the
 * scene; cancelling leaves the table for a new main scene.
 */
package com.torvatra.doudizhu;

import jjx.game2d.GameEngine;

final class GiftPurchaseCallback
implements ConfirmListener {
    final TableScene scene;

    GiftPurchaseCallback(TableScene tableScene) {
        this.scene = tableScene;
    }

    @Override
    public final void onConfirm() {
        GameConfig.showToast("\u91d1\u5e01\u4e0d\u8db3\uff01\u8d2d\u4e70\u53cc\u500d\u793c\u5305\uff0c\u83b7\u5f97800\u6b22\u4e50\u8c46\u518d\u9001800\uff0c\u53ea\u9700\u652f\u4ed88\u5143");
        Main.payTool.pay("009", "\u6b22\u4e50\u8c46\u793c\u5305", new GiftPurchaseResultCallback(this));
    }

    @Override
    public final void onCancel() {
        GameEngine.getInstance().getStage().release(GameEngine.getInstance().getGL());
        GameEngine.getInstance().setStage(new MainScene().buildScene());
    }
}
