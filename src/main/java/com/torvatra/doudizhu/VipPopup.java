/*
 * A modal VIP offer popup, centred on the display and built from the "vip" map. One button closes
 * it with the shrink animation. The other starts payment for product "003" with a
 * PurchaseCallback, which on success saves the VIP flag and closes this popup itself. onProgress
 * removes the popup only when it was opened from a MainScene.
 */
package com.torvatra.doudizhu;

import android.view.KeyEvent;

import jjx.game.commn.AnimatedSprite;
import jjx.game.commn.ImageSprite;
import jjx.game.event.ClickListener;
import jjx.game.event.Command;
import jjx.game.event.IntListener;
import jjx.game.scene.AssetLoader;
import jjx.game.scene.BaseMapScene;
import jjx.game.scene.LoadEvent;
import jjx.game.scene.ObjectDef;
import jjx.game.scene.SceneListener;
import jjx.game.widget.PulseButton;
import jjx.game2d.Display;
import jjx.game2d.Texture;
import jjx.game2d.Widget;

public final class VipPopup extends BaseMapScene implements IntListener,
		ClickListener {
	public MainScene parent;

	public VipPopup(BaseMapScene scene) {
		AssetLoader.loadMap("vip", (SceneListener) this);
		setModal(true);
		prepare();
		// parent stays null for any other scene type, and then onProgress leaves the popup
		// attached.
		if (scene instanceof MainScene) {
			parent = (MainScene) scene;
		}
		setScaleX(0.1f);
		setScaleY(0.1f);
		setPosition(Display.width / 2.0f, Display.height / 2.0f);
		animateScale(0, 1f, 0.1f);
		setAnimationListener(this);
		prepare();
	}
	
	@Override
	public void onProgress(int progress) {
		if (progress == 1) {
			if (parent != null)
				parent.removeChild(this, true);
		}
	}

	@Override
	public void onCommand(Command e) {
		System.out.println("e.getCommand()==" + e.getCommand());
		SoundManager.getInstance().playEffect(SoundManager.keySound, 1);
		if (e.getCommand().equals("button_chachaaniu")) {
			animateScale(1, 0.1f, 0.1f);
		} else if (e.getCommand().equals("button_quedccha")) {
			// Payment runs through the static Main.payTool; nothing in this popup changes until
			// the callback fires.
			Main.payTool.pay("003", "vip购买", new PurchaseCallback(this));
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
		// Button names become pulse buttons routed to onCommand; other sprites are shown as fixed
		// frames.
		if (def.name.contains("button_")) {
			PulseButton btn = new PulseButton(def.name, this);
			btn.applyDef(def);
			btn.listener = this;
			addChild((Widget) btn);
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
