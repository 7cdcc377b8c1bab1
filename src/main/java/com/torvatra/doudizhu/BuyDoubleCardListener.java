/*
 * Shop payment callback for row tag 2. On finish it adds 4 to itemCounts slot 2 and 50 coins,
 * refreshes the coin display and saves both. Error and cancel change nothing.
 */
package com.torvatra.doudizhu;

import com.torvatra.callback.PayCallback;

final class BuyDoubleCardListener implements PayCallback {
    final ShopScene owner;

    BuyDoubleCardListener(ShopScene owner) {
        this.owner = owner;
    }

    @Override
    public final void onFinish() {
        GameConfig.itemCounts[2] += 4;
        SaveData.saveSkills();
        GameConfig.coins += 50;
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
