package com.torvatra.doudizhu;

import java.util.Timer;
import java.util.TimerTask;

final class DealCardsTask extends TimerTask {
	final DoudizhuScene scene;
	final Timer timer;

	DealCardsTask(DoudizhuScene table, Timer timer) {
		scene = table;
		this.timer = timer;
	}

	/**
	 * Runs on a Timer thread. Only the first seat with grabbing set is handled; the break stops after
	 * it.
	 */
	public final void run() {
		for (int i = 0; i < DoudizhuScene.players.size(); i++) {
			PlayerSeat seat = (PlayerSeat) DoudizhuScene.players.elementAt(i);
			if (seat.grabbing) {
		              seat.sprite.setVisible(false);
		              seat.grabbing = false;
		              seat.isLandlord = true;
		              // Bubble frame 3 for the local player, 1 for the others.
		              seat.landlordSprite.setAction(seat.equals(DoudizhuScene.myPlayer) ? 3 : 1);
		              seat.resetRound();
		              DoudizhuScene.isPlaying = true;

		              if (seat.equals(DoudizhuScene.myPlayer))
		              {
		                  scene.actionLayer.findChild("button_tsp").setVisible(false);
		                  scene.actionLayer.findChild("button_cx").setVisible(false);
		                  scene.showCardLayer.setVisible(true);
		              }
		              // Each entry of bottomCards replaces the placeholder "bgcard"+k with a raised
		              // card at 0.4 scale. k=2 gives x 240, y 150.
				for (int k = 0; k < DoudizhuScene.bottomCards.length; k++) 
				{
					short code = DoudizhuScene.bottomCards[k];
					jjx.game2d.Widget root = scene.rootLayer;
					String tag = "bgcard" + k;
					if (tag == null) {
						System.out.println("INVALID_TAG---1");
					} else {
						jjx.game2d.Widget placeholder = root.findChild(tag);
						if (placeholder == null) {
							System.out
									.println("removeChild: child not found");
						} else {
							root.removeChild(placeholder, false);
						}
					}
					PlayerPiece card = new PlayerPiece("card", scene);
					card.value = code;
					card.setX((float) (200 + k * 20));
					card.setY(150.0F);
					card.setScaleX(0.4F);
					card.setScaleY(0.4F);
					card.raised = true;
					scene.rootLayer.addChild(card);
				}
				CardDealer.dealHand(seat);
				break;
			}
		}
		for (int j = 0; j < DoudizhuScene.players.size(); j++) {
			((PlayerSeat) DoudizhuScene.players.elementAt(j)).sprite.setVisible(false);
		}
		DoudizhuScene.leftCounter.setValueAligned(DoudizhuScene.leftPlayer.handCards.size(),0);
		DoudizhuScene.leftCounter.setVisible(true);
		DoudizhuScene.rightCounter.setValueAligned(DoudizhuScene.rightPlayer.handCards.size(),2);
		DoudizhuScene.rightCounter.setVisible(true);
		// Resets calling state and moves to gameState 3 whether or not a grabbing seat was found.
		DoudizhuScene.curCallPoint = 0;
		DoudizhuScene.lastPlayerIndex = -1;
		DoudizhuScene.gameState = 3;
		timer.cancel();
	}
}
