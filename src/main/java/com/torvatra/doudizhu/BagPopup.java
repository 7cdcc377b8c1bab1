/*
 * A modal bag popup that loads the "bag" map, shows one numeric counter per item slot over it and
 * grows in with a scale animation. While the map loads, the loader calls onLayer and onSprite to
 * build the images and buttons. Any button press or key press starts the shrinking animation, and
 * onProgress then detaches the popup from its parent. Skill data is loaded first, so the counters
 * read the current GameConfig.itemCounts values.
 */
package com.torvatra.doudizhu;

import android.view.KeyEvent;

import jjx.game.commn.DigitSprite;
import jjx.game.event.ClickListener;
import jjx.game.event.Command;
import jjx.game.event.IntListener;
import jjx.game.scene.AssetLoader;
import jjx.game.scene.BaseMapScene;
import jjx.game.scene.LoadEvent;
import jjx.game.scene.ObjectDef;
import jjx.game.widget.PulseButton;
import jjx.game.commn.AnimatedSprite;
import jjx.game.commn.ImageSprite;
import jjx.game2d.Texture;

public final class BagPopup extends BaseMapScene implements IntListener,
		ClickListener {
	public DigitSprite[] slots;
	
	public BagPopup() {
		SaveData.getInstance().loadSkills();
		AssetLoader.loadMap("bag", this);
		setModal(true);
		prepare();
		setPosition(924, 456);
		// One counter per GameConfig.itemCounts entry. The array length of 4 must not exceed
		// itemCounts.length.
		slots = new DigitSprite[4];
		for (int slot = 0; slot < slots.length; slot++) {
			DigitSprite digit = new DigitSprite(Textures.shuzi22Image, 18, 20,
					1);
			digit.setValue(GameConfig.itemCounts[slot]);
			digit.setSpacing(-10);
			// Counters sit 147 pixels apart starting at x 254, so slots 0 to 3 land at 254, 401,
			// 548 and 695.
			digit.setX(254 + slot * (254 - 107));
			digit.setY(312);
			addChild(digit);
		}
		setScaleX(0.1f);
		setScaleY(0.1f);
		animateScale(0, 1f, 0.1f);
		setAnimationListener(this);
		prepare();
	}

	@Override
	public void onProgress(int progress) {
		if (progress == 1) {
			getParent().removeChild(this, true);
		}
	}

	@Override
	public void onCommand(Command e) {
		SoundManager.getInstance().playEffect(SoundManager.keySound, 1);
		if (e.getCommand().equals("button_fhui2")) {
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
		// Names containing "button_" become pulse buttons that report to onCommand; every other
		// sprite is shown as a still frame of an animated sprite.
		if (def.name.contains("button_")) {
			PulseButton btn = new PulseButton(def.name, this);
			btn.applyDef(def);
			btn.listener = this;
			addChild(btn);
		} else {
			AnimatedSprite img = new AnimatedSprite(def.name, this);
			img.setFrameDuration(0, 6);
			img.applyDef(def);
			img.makeStatic();
			addChild(img);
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

}
