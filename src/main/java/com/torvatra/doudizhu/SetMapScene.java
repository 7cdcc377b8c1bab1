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
import jjx.game2d.Widget;

/**
 * Modal settings dialog centred on screen. Each setting change is saved immediately.
 */
public final class SetMapScene extends BaseMapScene implements IntListener, ClickListener {

  public SetMapScene()
  {
    AssetLoader.loadMap("setmap", this);
    setModal(true);

    SaveData.getInstance();
    // Volumes are loaded before the UI is built.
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
      // The key sound plays for every command, before the command is matched.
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

  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event)
  {
	 animateScale(1, 0.1F, 0.1F);
	 return true;
  }

  @Override
  public final void onLayer(LoadEvent paramLayerDef)
  {
	  Texture localTexture = (Texture)this.layerImages.get(paramLayerDef.name);
	  ImageSprite localImageSprite = new ImageSprite(paramLayerDef.name, localTexture);
	  // flip 1 mirrors the layer horizontally.
	  if (paramLayerDef.flip == 1)
	    localImageSprite.setScaleX(-1.0F);
	  localImageSprite.setX(paramLayerDef.x);
	  localImageSprite.setY(paramLayerDef.y);
	  localImageSprite.setZOrder(paramLayerDef.zOrder);
	  addChild(localImageSprite);
  }

  @Override
  public final void onProgress(int paramInt)
  {
      if (paramInt == 1)
          getParent().removeChild(this, true);
  }

  @Override
  public final void onSprite(ObjectDef paramObjectDef)
  {
	  if (paramObjectDef.name.contains("button_"))
	  {
	      Object localObject;
          // Only the back button is a PulseButton; every other button is a ToggleButton.
          if (paramObjectDef.name.equals("button_fhui2"))
	      {
	          localObject = new PulseButton(paramObjectDef.name, this);
	          ((PulseButton)localObject).applyDef(paramObjectDef);
	          ((PulseButton)localObject).listener = this;
	          addChild((Widget)localObject);
	          return;
	      }
	      ToggleButton localToggleButton = new ToggleButton(paramObjectDef.name, this);
	      localToggleButton.applyDef(paramObjectDef);
	      localToggleButton.listener = this;
        addChild((Widget)localToggleButton);

	      SaveData localPlayerProfile;
        if (paramObjectDef.name.equals("button_yinyuekqi"))
        {
              localPlayerProfile = SaveData.getInstance();
              localToggleButton.setOn(!localPlayerProfile.musicEnabled);
          }
        else if (paramObjectDef.name.equals("button_yinxiaokaiqixz"))
          {
              localPlayerProfile = SaveData.getInstance();
              boolean bool3 = localPlayerProfile.effectsMuted;
              localToggleButton.setOn(bool3);
          }
	  }
	  else
	  {
       AnimatedSprite localAnimatedSprite = new AnimatedSprite(paramObjectDef.name, this);
       localAnimatedSprite.setZOrder(paramObjectDef.layer);
       localAnimatedSprite.setX(paramObjectDef.x);
       localAnimatedSprite.setY(paramObjectDef.y);
       localAnimatedSprite.setFrameDuration(0, paramObjectDef.frame);
       // playMode 0 loops; any other value does not loop.
       localAnimatedSprite.setLooping(paramObjectDef.playMode == 0);
       addChild(localAnimatedSprite);
    }
  }
}
