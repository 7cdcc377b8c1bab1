package com.torvatra.doudizhu;

import java.util.TimerTask;

final class ClaimTask extends TimerTask {
    final RewardPopup owner;

    ClaimTask(RewardPopup owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.parent.removeChild(owner, true);
        ConfirmDialog.getInstance().showDialog(owner.parent, "tishimap", "领取成功！", 2, new ClaimCallback(this));
    }
}
