/*
 * Handles the VIP purchase result. On success it marks VIP active, stores the flag under key "vip"
 * in the "vips" preferences with a synchronous commit, and closes the owning popup; errors and
 * cancels do nothing.
 */
package com.torvatra.doudizhu;

import android.content.SharedPreferences;

import com.torvatra.callback.PayCallback;
import jjx.game2d.GameEngine;

final class PurchaseCallback implements PayCallback {
	final VipPopup owner;

	PurchaseCallback(VipPopup popup) {
		owner = popup;
	}

	@Override
	public void onFinish() {
		GameConfig.showToast("恭喜你成为vip贵族，永久开启了宝箱场，vip场");
		SaveData.getInstance().vipActive = true;
		SaveData data = SaveData.getInstance();
		SharedPreferences.Editor editor = GameEngine.getInstance().getActivity()
				.getSharedPreferences("vips", 0).edit();
		editor.putBoolean("vip", data.vipActive);
		editor.commit();
		owner.animateScale(1, 0.1f, 0.1f);
	}

	@Override
	public void onError() {
	}

	@Override
	public void onCancel() {
	}
}
