/*
 * Shop payment callback for row tag 3. On finish it adds 3 to itemCounts slot 3 and 100 coins,
 * refreshes the coin display and saves both. Error and cancel change nothing.
 */
package com.torvatra.doudizhu;

import com.torvatra.callback.PayCallback;

final class BuyFlashCardListener implements PayCallback {
    final ShopScene owner;

    BuyFlashCardListener(ShopScene owner) {
        this.owner = owner;
    }

    @Override
    public final void onFinish() {
        GameConfig.itemCounts[3] += 3;
        GameConfig.coins += 100;
        MainScene.coinsDisplay.setValue(GameConfig.coins);
        SaveData.saveGold();
        SaveData.saveSkills();
        GameConfig.showToast("购买成功！已经自动存放背包中！");
    }

    @Override
    public final void onError() {
    }

    @Override
    public final void onCancel() {
    }
}
