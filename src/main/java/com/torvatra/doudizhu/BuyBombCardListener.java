/*
 * Shop payment callback for row tag 1. On finish it adds 4 to itemCounts slot 1 and 150 coins,
 * refreshes the coin display and saves both. Error and cancel change nothing.
 */
package com.torvatra.doudizhu;

import com.torvatra.callback.PayCallback;

final class BuyBombCardListener implements PayCallback {
    final ShopScene owner;

    BuyBombCardListener(ShopScene owner) {
        this.owner = owner;
    }

    @Override
    public final void onFinish() {
        GameConfig.itemCounts[1] += 4;
        SaveData.saveSkills();
        GameConfig.coins += 150;
        MainScene.coinsDisplay.setValue(GameConfig.coins);
        SaveData.saveGold();
        GameConfig.showToast("购买成功！已经自动存放背包中！");
    }

    @Override
    public final void onError() {
    }

    @Override
    public final void onCancel() {
    }
}
