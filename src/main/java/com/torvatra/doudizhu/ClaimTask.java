/*
 * Timer task that, when it fires, removes the RewardPopup from its parent and shows a success
 * dialog on that parent. It then cancels its own Timer, so it runs only once.
 */
package com.torvatra.doudizhu;

import java.util.Timer;
import java.util.TimerTask;

final class ClaimTask extends TimerTask {
    final RewardPopup owner;
    final Timer timer;

    ClaimTask(RewardPopup owner, Timer timer) {
        super();
        this.owner = owner;
        this.timer = timer;
    }

    @Override
    public final void run() {
        owner.parent.removeChild(owner, true);
        ConfirmDialog.getInstance().showDialog(owner.parent, "tishimap", "领取成功！", 2, new ClaimCallback(this));
        timer.cancel();
    }
}
