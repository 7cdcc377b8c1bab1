/*
 * A modal in-game menu popup centred on the display, built from the "tcpop" map and opened with a
 * scale animation. Its buttons do one of three things: replace the whole stage with a fresh
 * MenuScene, set GameConfig.exchangeMode and notify the PayCallback passed in, or simply close.
 * Closing shrinks the popup, and onProgress then detaches it from its parent.
 */
package com.torvatra.doudizhu;

import android.view.KeyEvent;

import com.torvatra.callback.PayCallback;
import jjx.game.commn.AnimatedSprite;
import jjx.game.commn.ImageSprite;
import jjx.game.event.ClickListener;
import jjx.game.event.Command;
import jjx.game.event.IntListener;
import jjx.game.scene.AssetLoader;
import jjx.game.scene.BaseMapScene;
import jjx.game.scene.LoadEvent;
import jjx.game.scene.ObjectDef;
import jjx.game.widget.PulseButton;
import jjx.game2d.Display;
import jjx.game2d.GameEngine;
import jjx.game2d.Texture;

public final class MenuPopup extends BaseMapScene implements IntListener, ClickListener {
	public PayCallback listener;
	
	public MenuPopup(PayCallback listener) {
		this.listener = listener;
		AssetLoader.loadMap("tcpop", this);
		setModal(true);
		prepare();
		setScaleX(0.1f);
		setScaleY(0.1f);
		setPosition(Display.width / 2.0f, Display.height / 2.0f);
		animateScale(0, 1f, 0.1f);
		setAnimationListener(this);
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
		if (e.getCommand().equals("button_jijixuyx")) {
			// Releases the running stage's resources with the engine's GL context before
			// installing the new MenuScene stage.
			GameEngine.getInstance().getStage().release(GameEngine.getInstance().getGL());
			GameEngine.getInstance().setStage(new MenuScene().createScene());
		} else if (e.getCommand().equals("button_duidhk")) {
			animateScale(1, 0.1f, 0.1f);
			// exchangeMode is set before the callback runs, so the handler reads 4 for this button
			// and 3 for the next one.
			GameConfig.exchangeMode = 4;
			// The PayCallback methods serve as plain signals here: onCancel for this button and
			// onError for the next.
			listener.onCancel();
		} else if (e.getCommand().equals("button_fuguibx")) {
			animateScale(1, 0.1f, 0.1f);
			GameConfig.exchangeMode = 3;
			listener.onError();
		} else if (e.getCommand().equals("button_tuichuxyxx")) {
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
	public boolean onKeyDown(int code, android.view.KeyEvent event) {
		animateScale(1, 0.1f, 0.1f);
		return true;
	}

}
