/*
 * Modal settings panel loaded from the "setmap" map, with a back button and toggles for background
 * music and sound effects. It zooms in from 0.1 scale at the screen center. The back button or any
 * key zooms it out with id 1, and onProgress then removes it from its parent. Toggle clicks write
 * the flags to SaveData and save them at once, so the choice persists.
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
import jjx.game.widget.PulseButton;
import jjx.game.widget.ToggleButton;
import jjx.game2d.Display;
import jjx.game2d.Texture;

public final class SetMapScene extends BaseMapScene implements IntListener, ClickListener {

  public SetMapScene()
  {
    AssetLoader.loadMap("setmap", this);
    setModal(true);

    // SaveData.loadVolume runs before any toggle is built.
    SaveData.loadVolume();

    setTouchable(true);
    setScaleX(0.1F);
    setScaleY(0.1F);
    setPosition(Display.width / 2.0F, Display.height / 2.0F);
    animateScale(0, 1.0F, 0.1F);
    setAnimationListener(this);
    setVisible(true);
  }

  @Override
  public final String[] getSpriteNames() {
	return null;
  }

  @Override
  public final void onCommand(Command e)
  {
      // Every command, including the back button, first plays the key click sound.
      SoundManager.getInstance().playEffect(SoundManager.keySound, 1);
      if (e.getCommand().equals("button_fhui2"))
      {
          animateScale(1, 0.1F, 0.1F);
          return;
      }
      if (e.getCommand().equals("button_yinyuekqi"))
      {
          // musicEnabled follows the toggle, and music is paused or resumed at once to match.
          if (((ToggleButton)e.getData()).isOn())
          {
              SaveData.getInstance().musicEnabled = true;
              SoundManager.getInstance().resumeMusic();
          } else {
          SaveData.getInstance().musicEnabled = false;
          SoundManager.getInstance().pauseMusic();
        }
          SaveData.getInstance().saveSettings();
          return;
      }
      if (e.getCommand().equals("button_yinxiaokaiqixz"))
      {
          // effectsMuted is set opposite to the toggle. When true, it mutes effects in
          // SoundManager.playEffect.
          if (((ToggleButton)e.getData()).isOn())
              SaveData.getInstance().effectsMuted = false;
          else
              SaveData.getInstance().effectsMuted = true;
          SaveData.getInstance().saveSettings();
          return;
      }
  }

  /**
   * Any key closes the panel and is consumed.
   */
  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event)
  {
	 animateScale(1, 0.1F, 0.1F);
	 return true;
  }

  @Override
  public final void onLayer(LoadEvent layer)
  {
	  Texture texture = (Texture)this.layerImages.get(layer.name);
	  ImageSprite sprite = new ImageSprite(layer.name, texture);
	  // flip 1 mirrors the image horizontally through a negative x scale.
	  if (layer.flip == 1)
	    sprite.setScaleX(-1.0F);
	  sprite.setX(layer.x);
	  sprite.setY(layer.y);
	  sprite.setZOrder(layer.zOrder);
	  addChild(sprite);
  }

  @Override
  public final void onProgress(int progress)
  {
      // Progress 1 is the end of the closing zoom started by the back button or a key.
      if (progress == 1)
          getParent().removeChild(this, true);
  }

  @Override
  public final void onSprite(ObjectDef def)
  {
	  if (def.name.contains("button_"))
	  {
          // Only button_fhui2 is a pulse button. Every other button name becomes a toggle.
          if (def.name.equals("button_fhui2"))
	      {
	          PulseButton backButton = new PulseButton(def.name, this);
	          backButton.applyDef(def);
	          backButton.listener = this;
	          addChild(backButton);
	          return;
	      }
	      ToggleButton toggleButton = new ToggleButton(def.name, this);
	      toggleButton.applyDef(def);
	      toggleButton.listener = this;
        addChild(toggleButton);

        // Toggles take their starting state from SaveData: the music toggle from the inverse of
        // musicEnabled, the effects toggle from effectsMuted.
        if (def.name.equals("button_yinyuekqi"))
        {
              toggleButton.setOn(!SaveData.getInstance().musicEnabled);
          }
        else if (def.name.equals("button_yinxiaokaiqixz"))
          {
              toggleButton.setOn(SaveData.getInstance().effectsMuted);
          }
	  }
	  else
	  {
       // Unlike AboutScene, these sprites keep their animation. Frame duration comes from the
       // definition, and they loop only when playMode is 0.
       AnimatedSprite sprite = new AnimatedSprite(def.name, this);
       sprite.setZOrder(def.layer);
       sprite.setX(def.x);
       sprite.setY(def.y);
       sprite.setFrameDuration(0, def.frame);
       sprite.setLooping(def.playMode == 0);
       addChild(sprite);
    }
  }
}
