/*
 * Positive-button handler of the settlement table's low-coin dialog: it shows a toast and starts
 * payment "009", whose result BuyGiftCallback handles.
 */
package com.torvatra.doudizhu;

import android.content.DialogInterface;

class BuyGiftListener implements android.content.DialogInterface.OnClickListener
{
	final TableScene owner;
	
	BuyGiftListener(TableScene tableScene){
		this.owner = tableScene;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		GameConfig.showToast("金币不足！购买双倍礼包，获得800欢乐豆再送800，只需支付8元");
		Main.payTool.pay("009", "双倍礼包", new BuyGiftCallback(this));
	}
	
}
