/*
 * Payment result handler for the skill gift bought from SkillGiftScreen. Cancel and error do
 * nothing. onFinish adds 3 to every item count (0 becomes 3), saves skills, shows two toasts and
 * starts the owner's shrink-out.
 */
package com.torvatra.doudizhu;

import com.torvatra.callback.PayCallback;

final class SkillGiftCallback implements PayCallback {

    final SkillGiftScreen owner;

    SkillGiftCallback(SkillGiftScreen owner) {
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
            GameConfig.itemCounts[i] = GameConfig.itemCounts[i] + 3;
        }

        GameConfig
                .showToast("恭喜你获得，技能礼包：好运卡 3个，无敌炸弹3个、超级加倍3个、闪亮明牌3个");
        SaveData.getInstance().saveSkills();

        owner.animateScale(1, 0.1f, 0.1f);
        GameConfig.showToast("领取礼包成功！");
    }

}
