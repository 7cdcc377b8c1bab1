/*
 * Payment result handler for the newbie gift bought from NewbieScreen. Cancel and error do
 * nothing. onFinish adds 2 to every item count and 3000 coins, saves gold, skills and the
 * daily-done flag, updates the main coin display and starts the owner's shrink-out, after which
 * the screen removes itself.
 */
package com.torvatra.doudizhu;

import com.torvatra.callback.PayCallback;

final class NewbieGiftCallback implements PayCallback {

    final NewbieScreen owner;

    NewbieGiftCallback(NewbieScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError() {
    }

    @Override
    public void onFinish() {

        for (int i = 0; i < GameConfig.itemCounts.length; i++) {
            GameConfig.itemCounts[i] = GameConfig.itemCounts[i] + 2;
        }
        GameConfig.coins += 3000;
        GameConfig
                .showToast("获得新手独享礼包:含3000欢乐豆，好运卡 2个，无敌炸弹2个， 超级加倍2个，闪亮明牌2个");
        SaveData.getInstance().saveGold();
        SaveData.getInstance().saveSkills();
        SaveData.getInstance().dailyDone = true;
        SaveData.getInstance().saveDaily();

        MainScene.coinsDisplay.setValue(GameConfig.coins);
        owner.animateScale(1, 0.1f, 0.1f);
        GameConfig.showToast("领取成功！");
    }

}
