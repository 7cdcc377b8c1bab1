/*
 * Shows a modal about panel loaded from the "about" map, with the configured about text in a
 * label. It opens by growing from 0.1 to full scale. The close button or any key shrinks it back,
 * and the end of that shrink, reported to onProgress as 1, removes it from the menu and restores
 * the menu's touch input.
 */
package com.torvatra.doudizhu;

import android.view.KeyEvent;

import jjx.game.commn.AnimatedSprite;
import jjx.game.commn.ImageSprite;
import jjx.game.commn.TextLabel;
import jjx.game.event.ClickListener;
import jjx.game.event.Command;
import jjx.game.event.IntListener;
import jjx.game.scene.AssetLoader;
import jjx.game.scene.BaseMapScene;
import jjx.game.scene.LoadEvent;
import jjx.game.scene.ObjectDef;
import jjx.game.widget.PulseButton;
import jjx.game2d.Texture;

public final class AboutScene extends BaseMapScene implements IntListener, ClickListener
{
	public MenuScene parent;

	public AboutScene(MenuScene menuScene)
	{
		AssetLoader.loadMap("about", this);
		TextLabel text = new TextLabel(330.0F, 150.0F, 300.0F, 220.0F);
		text.setText(GameConfig.aboutText.replace('\n', '|'));
		addChild(text);
		setModal(true);
		this.parent = menuScene;
		setTouchable(true);
		setVisible(true);
		setScaleX(0.1F);
		setScaleY(0.1F);
		setPosition(177.0F, 447.0F);
		// Animation id 0 is the opening, which onProgress ignores.
		animateScale(0, 1.0F, 0.1F);
		setAnimationListener(this);
	}

	@Override
	public final String[] getSpriteNames() {
	    return null;
	}

	@Override
	public final void onCommand(Command e)
	{
      System.out.println("e.getCommand()=="+e.getCommand());
		if (e.getCommand().equals("button_gb"))
			animateScale(1, 0.1F, 0.1F);
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Any key closes the panel, and returning true consumes the key.
		animateScale(1, 0.1F, 0.1F);
		return true;
	}

	@Override
	public final void onLayer(LoadEvent layer)
	{
		// The texture is looked up by layer name among the images collected by the map load.
		Texture texture = (Texture)this.layerImages.get(layer.name);
		ImageSprite sprite = new ImageSprite(layer.name, texture);
		sprite.applyDef(layer);
		addChild(sprite);
	}

	@Override
	public final void onProgress(int progress)
	{
		if (progress == 1)
		{
			this.parent.removeChild(this, true);
			this.parent.setTouchable(true);
		}
	}

	@Override
	public final void onSprite(ObjectDef def)
	{
		// Names containing "button_" become pulse buttons that report clicks to onCommand. Other
		// objects become static sprites.
		if (def.name.contains("button_"))
		{
			PulseButton button = new PulseButton(def.name, this);
			button.applyDef(def);
			button.listener = this;
			addChild(button);
			return;
		}
		AnimatedSprite sprite = new AnimatedSprite(def.name, this);
		sprite.setFrameDuration(0, 6);
		sprite.applyDef(def);
		sprite.makeStatic();
		addChild(sprite);
	}
}
