/*
 * A modal lottery popup that charges 100 coins per spin, moves a highlight sprite across randomly
 * picked prize sprites, and awards the prize the highlight stops on. While the "choujiang" map
 * loads, onSprite collects the prize sprites and the highlight. onCommand starts a spin, and
 * update, called once per frame, advances it. The spinning flag is shared between them: a paid
 * press sets it, settling a prize clears it, and while it is set new presses are blocked. Winnings
 * are written to GameConfig, saved through SaveData and pushed to MainScene's static counters.
 */
package com.torvatra.doudizhu;

import android.view.KeyEvent;

import java.util.ArrayList;

import jjx.game.commn.AnimatedSprite;
import jjx.game.commn.ImageSprite;
import jjx.game.commn.RandomUtil;
import jjx.game.event.ClickListener;
import jjx.game.event.Command;
import jjx.game.event.IntListener;
import jjx.game.scene.AssetLoader;
import jjx.game.scene.BaseMapScene;
import jjx.game.scene.LoadEvent;
import jjx.game.scene.ObjectDef;
import jjx.game.widget.PulseButton;
import jjx.game2d.Texture;

public final class LotteryPopup extends BaseMapScene implements IntListener,
		ClickListener {
	public MainScene parent;
	/**
	 * Holds the prize sprites whose tag is 3 to 10. update draws a random entry from this list, so
	 * it must not be empty when a spin starts.
	 */
	public ArrayList candidates = new ArrayList();
	public boolean spinning;
	/**
	 * round counts highlight moves in the current spin, and tick counts frames between moves.
	 */
	public int spinCount, round, tick;

	public AnimatedSprite highlight;
	
	public LotteryPopup(BaseMapScene scene) {
		parent = (MainScene) scene;
		AssetLoader.loadMap("choujiang", this);
		setModal(true);
		prepare();
		setScaleX(0.1f);
		setScaleY(0.1f);
		setPosition(560, 517);
		animateScale(0, 1f, 0.1f);
		setAnimationListener(this);
	}

	@Override
	public void onProgress(int progress) {
		if (progress == 1) {
			// When progress reaches 1, the popup detaches from the MainScene that opened it; with
			// no parent it stays attached.
			if (parent != null)
				parent.removeChild(this, true);
		}
	}

	@Override
	public void onCommand(Command e) {
		SoundManager.getInstance().playEffect(SoundManager.keySound, 1);
		if (e.getCommand().equals("button_ksh") && !spinning) {
			// Coins are deducted and saved before spinning starts; a press during a spin does
			// nothing. The counter refresh below runs whether or not the spin started.
			if (GameConfig.coins >= 100) {
				GameConfig.coins -= 100;
				round = 0;
				spinCount = 50;
				spinning = true;
				SoundManager.getInstance().playEffect(SoundManager.turnSound,
						1);
				SaveData.getInstance().saveGold();
			} else {
				GameConfig.showToast("金币不够！");
			}
			if (MainScene.coinsDisplay != null) {
				MainScene.coinsDisplay.setValueAligned(GameConfig.coins, 1);
			}
		} else if (e.getCommand().equals("button_fhui2")) {
			animateScale(1, 0.1f, 0.1f);
		}
	}

	@Override
	public void onLayer(LoadEvent e) {
		ImageSprite img = new ImageSprite(e.name, (Texture) layerImages.get(e.name));
		img.applyDef(e);
		addChild(img);
	}

	@Override
	public void onSprite(ObjectDef def) {
		if (def.name.contains("button_")) {
			PulseButton btn = new PulseButton(def.name, this);
			btn.applyDef(def);
			btn.listener = this;
			btn.setFrameDuration(0, 6);
			addChild(btn);
		} else {
			AnimatedSprite img = new AnimatedSprite(def.name, this);
			img.setFrameDuration(0, 6);
			img.applyDef(def);
			img.makeStatic();
			addChild(img);
			if (def.name.equals("choujt10")) {
				highlight = img;
			}
			if (img.getTag() >= 3 && img.getTag() <= 10) {
				candidates.add(img);
			}
		}
	}

	@Override
	public String[] getSpriteNames() {
		return null;
	}

	@Override
	public boolean onKeyDown(int code, KeyEvent event) {
		animateScale(1, 0.1f, 0.1f);
		return true;
	}

	@Override
	public void update() {
		if (spinning) {
			// tick climbs to 11 before a move, so the highlight jumps once every 11 update calls.
			tick++;
			if (tick > 10) {
				
				tick = 0;
				round++;
				AnimatedSprite img = (AnimatedSprite) candidates
						.get(RandomUtil.randomInt(0, candidates.size() - 1));
				// The highlight is placed one pixel left of and six pixels below the chosen prize
				// sprite's position.
				highlight.setX(img.getX() - 1);
				highlight.setY(img.getY() + 6);
				// The first nine moves only animate; from the tenth move on, every move tries to
				// settle on the tag it landed on. A tag with no case, such as 5, keeps spinning
				// set, and so do cases 3, 6 and 10 when their random check misses, so the next
				// move tries again.
				if (round >= 10) {
					switch (img.getTag()) {
					case 3:
						if (RandomUtil.randomInt(0, 4) == 2) {
							ConfirmDialog.getInstance().showDialog(this,
									"tishimap", "恭喜获得一张兑换卷!", 2, null);
							GameConfig.tickets++;
							SaveData.getInstance().saveGold();
							spinning = false;

							// MainScene.ticketsDisplay is assumed to be set here.
							MainScene.ticketsDisplay.setValue(GameConfig.tickets);
						}
						break;
					case 4:

						ConfirmDialog.getInstance().showDialog(this, "tishimap",
								"恭喜获得50个欢乐豆!", 2, null);
						GameConfig.coins += 50;
						SaveData.getInstance().saveGold();
						spinning = false;

						MainScene.coinsDisplay.setValue(GameConfig.coins);
						break;
					case 6:
						if (RandomUtil.randomInt(0, 5) == 3) {
							ConfirmDialog.getInstance().showDialog(this, "tishimap", "恭喜获得随机道具一个!", 2, null);
							// One random slot of itemCounts gains an item, and skills rather than
							// gold are saved.
							GameConfig.itemCounts[RandomUtil.randomInt(0,
									GameConfig.itemCounts.length - 1)]++;
							SaveData.getInstance().saveSkills();
							spinning = false;
						}
						break;
					case 7:
						ConfirmDialog.getInstance().showDialog(this, "tishimap", "谢谢，请再接再厉！", 2, null);
						spinning = false;
						break;
					case 8:

						ConfirmDialog.getInstance().showDialog(this, "tishimap",
								"恭喜获得80欢乐豆!", 2, null);
						GameConfig.coins+=80;
						MainScene.coinsDisplay.setValue(GameConfig.coins);
						SaveData.getInstance().saveGold();
						spinning = false;
						break;
					case 9:
						ConfirmDialog.getInstance().showDialog(this, "tishimap",
								"恭喜获得60欢乐豆!", 2, null);
						GameConfig.coins+=60;
						MainScene.coinsDisplay.setValue(GameConfig.coins);
						SaveData.getInstance().saveGold();
						spinning = false;
						break;
					case 10:
						// The chest pays 200 coins and adds two to one random item slot, saving
						// both gold and skills.
						if (RandomUtil.randomInt(0, 50) == 5) {
							ConfirmDialog.getInstance().showDialog(this, "tishimap", "恭喜获得宝箱：内含200欢乐豆，2个随机道具!", 2, null);
							GameConfig.coins+=200;
							MainScene.coinsDisplay.setValue(GameConfig.coins);
							SaveData.getInstance().saveGold();
							spinning = false;
							GameConfig.itemCounts[RandomUtil.randomInt(0,GameConfig.itemCounts.length - 1)]+=2;
							SaveData.getInstance().saveSkills();
						}
						break;
					}

				}
			}
		}
	}
}
