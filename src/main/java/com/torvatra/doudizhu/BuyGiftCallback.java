/*
 * Payment callback for the double gift pack bought from the settlement table's low-coin dialog.
 */
package com.torvatra.doudizhu;

import com.torvatra.callback.PayCallback;
import jjx.game2d.GameEngine;

class BuyGiftCallback implements PayCallback
{
	final BuyGiftListener owner;
	
	BuyGiftCallback(BuyGiftListener listener){
		this.owner = listener;
	}
	
	@Override
	public void onFinish() {
		GameConfig.coins += 1600;
		GameConfig.showToast("恭喜你获得双倍礼包，800欢乐豆，额外赠送800");
		// owner.owner.table reaches the DoudizhuScene behind the settlement dialog, so the bean
		// meter shows the new total at once.
		owner.owner.table.beanMeter.setValueAligned(GameConfig.coins, 0);
		SaveData.saveGold();
	}
	
	@Override
	public void onError() {
		
	}

	@Override
	public void onCancel() {
		// Cancelling releases the current stage and returns to a new lobby scene.
		GameEngine.getInstance().getStage().release(GameEngine.getInstance().getGL());
		GameEngine.getInstance().setStage(new MainScene().buildScene());
	}
	
}
