package com.torvatra.doudizhu;

import java.util.Timer;
import java.util.TimerTask;

import jjx.game.widget.PulseButton;

final class DealCardsTask extends TimerTask {
	final DoudizhuScene scene;
	final Timer timer;

	DealCardsTask(DoudizhuScene maintable, Timer timer) {
		scene = maintable;
		this.timer = timer;
	}

	/**
	 * Runs on a Timer thread. Only the first seat with dirty set is handled; the break stops after
	 * it.
	 */
	public final void run() {
		for (int i = 0; i < DoudizhuScene.players.size(); i++) {
			PlayerSeat And_player = (PlayerSeat) DoudizhuScene.players.elementAt(i);
			if (And_player.grabbing) {
		              And_player.sprite.setVisible(false);
		              And_player.grabbing = false;
		              And_player.finished = true;
		              // Bubble frame 3 for the local player, 1 for the others.
		              And_player.landlordSprite.setAction(And_player.equals(DoudizhuScene.myPlayer) ? 3 : 1);
		              And_player.resetRound();
		              DoudizhuScene.isPlaying = true;

		              if (And_player.equals(DoudizhuScene.myPlayer))
		              {
		                  ((PulseButton)scene.actionLayer.findChild("button_tsp")).setVisible(false);
		                  ((PulseButton)scene.actionLayer.findChild("button_cx")).setVisible(false);
		                  scene.showCardLayer.setVisible(true);
		              }
		              // Each entry of bottomCards replaces the placeholder "bgcard"+k with a raised
		              // card at 0.4 scale. k=2 gives x 240, y 150.
		              int k = 0;
				for (k = 0; k < DoudizhuScene.bottomCards.length; k++) 
				{
					short num = DoudizhuScene.bottomCards[k];
					jjx.game2d.Widget ui = scene.rootLayer;
					String str = "bgcard" + k;
					if (str == null) {
						System.out.println("INVALID_TAG---1");
					} else {
						jjx.game2d.Widget ui1 = ui.findChild(str);
						if (ui1 == null) {
							System.out
									.println("removeChild: child not found");
						} else {
							ui.removeChild(ui1, false);
						}
					}
					PlayerPiece jfcard = new PlayerPiece("card", scene);
					jfcard.value = num;
					jfcard.setX((float) (200 + k * 20));
					jfcard.setY(150.0F);
					jfcard.setScaleX(0.4F);
					jfcard.setScaleY(0.4F);
					jfcard.raised = true;
					scene.rootLayer.addChild(jfcard);
				}
				CardDealer.dealHand(And_player);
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
		// Resets calling state and moves to gameState 3 whether or not a dirty seat was found.
		DoudizhuScene.curCallPoint = 0;
		DoudizhuScene.lastPlayerIndex = -1;
		DoudizhuScene.gameState = 3;
		timer.cancel();
	}
}
