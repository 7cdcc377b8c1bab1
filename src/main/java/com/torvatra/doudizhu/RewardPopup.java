/*
 * A modal daily-login reward popup built from the "denglu" map. Its claim button pays a reward
 * chosen by the saved day count, saves gold, and then hands off to a ClaimTask on a timer after
 * 200 ms. While the layers load, the check-mark image is shown only on the day that matches the
 * saved count. The popup has no opening or closing animation, and key presses are consumed without
 * closing it.
 */
package com.torvatra.doudizhu;

import android.view.KeyEvent;

import java.util.Timer;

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
import jjx.game.widget.StepButton;
import jjx.game2d.Texture;

public final class RewardPopup extends BaseMapScene implements IntListener,
		ClickListener {
	MenuScene parent;

	public RewardPopup(MenuScene menuScene) {
		this.parent = menuScene;
		AssetLoader.loadMap("denglu", this);
		setModal(true);
		prepare();
		setAnimationListener(this);
		prepare();
	}

	

	@Override
	public void onProgress(int progress) {

	}

	@Override
	public void onCommand(Command e) {
		System.out.println(e.getCommand());
		SoundManager.getInstance().playEffect(SoundManager.keySound, 1);
		if (e.getCommand().equals("button_lingqujlx")) {
			SaveData.getInstance().loadGold();
			// Days 1 to 4 pay 100, 200, 300 and 500 coins, day 5 pays one random item, and days 6
			// and 7 pay tickets. Any other count pays nothing, but gold is still saved.
			switch (SaveData.getInstance().dayCount) {
			case 1:
				GameConfig.coins += 100;
				break;
			case 2:
				GameConfig.coins += 200;
				break;
			case 3:
				GameConfig.coins += 300;
				break;
			case 4:
				GameConfig.coins += 500;
				break;
			case 5:
				SaveData.loadSkills();
				GameConfig.itemCounts[RandomUtil.randomInt(0,
						GameConfig.itemCounts.length - 1)]++;
				SaveData.saveSkills();
				break;
			case 6:
				GameConfig.tickets += 10;
				break;
			case 7:
				GameConfig.tickets += 20;
				break;
			}

			SaveData.getInstance().saveGold();
			Timer timer = new Timer();
			timer.schedule(new ClaimTask(this, timer), 200);
		}
	}

	@Override
	public void onLayer(LoadEvent e) {
		ImageSprite img = new ImageSprite(e.name, (Texture) layerImages.get(e.name));
		img.applyDef(e);
		addChild(img);
		if (img.getName().equals("gou1.png")) {
			SaveData.getInstance().loadDayCount();
			// A check mark is shown when its tag is one more than dayCount, so tag 3 shows when
			// dayCount is 2.
			if (img.getTag() - 1 == SaveData.getInstance().dayCount) {
				img.setVisible(true);
			} else {
				img.setVisible(false);
			}
		}

	}

	@Override
	public void onSprite(ObjectDef def) {
		if (def.name.contains("button_")) {
			StepButton btn = new StepButton(def.name, this);
			btn.applyDef(def);
			btn.listener = this;
			addChild(btn);
		} else {
			AnimatedSprite img = new AnimatedSprite(def.name, this);
			img.applyDef(def);
			img.makeStatic();
			addChild(img);
		}
	}

	@Override
	 public boolean onKeyDown(int code, KeyEvent event) {
		return true;
	}



	@Override
	public String[] getSpriteNames() {
		return null;
	}

}
