/*
 * Builds the menu stage from the "menu" map. Each map layer becomes an image sprite, and each map
 * object becomes a pulse button or an animated sprite. Button clicks are routed to game start,
 * overlay scenes, a web page or the exit flow. createScene loads the map, sizes the stage and
 * starts background music, and on a daily login it schedules a reward popup. The back key and the
 * exit button both post ExitTask to the UI thread.
 */
package com.torvatra.doudizhu;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import cn.play.dserv.CheckTool;

import com.tty.org.hlddz.uucunmod.R;

import java.util.Timer;

import jjx.game.commn.AnimatedSprite;
import jjx.game.commn.ImageSprite;
import jjx.game.event.ClickListener;
import jjx.game.event.Command;
import jjx.game.scene.AssetLoader;
import jjx.game.scene.BaseMapScene;
import jjx.game.scene.LoadEvent;
import jjx.game.scene.ObjectDef;
import jjx.game.widget.PulseButton;
import jjx.game2d.GameEngine;
import jjx.game2d.Stage;
import jjx.game2d.Texture;

/**
 * 主界面场景
 */
public final class MenuScene extends BaseMapScene implements ClickListener {
	@Override
	public final String[] getSpriteNames() {
		return null;
	}

	@Override
	public final void onLayer(LoadEvent event) {
		ImageSprite sprite;
		String imageName;

		// 加载纹理
		Texture texture = (Texture) this.layerImages.get(event.imageName);
		imageName = event.imageName;

		// 设置精灵
		sprite = new ImageSprite(imageName, texture);
		sprite.applyDef(event);
		addChild(sprite);
		if (imageName.equals("logo.png")) {
			sprite.setVisible(false);
		}
	}

	@Override
	public final void onSprite(ObjectDef def) {
		// 处理精灵
		if (def.name.contains("button_")) {
			PulseButton button = new PulseButton(def.name, this);
			button.applyDef(def);
			button.listener = this;
			addChild(button);
		} else {
			AnimatedSprite sprite = new AnimatedSprite(def.name, this);
			sprite.applyDef(def);
			addChild(sprite);
		}
	}

	@Override
	public final void onCommand(Command command) {
		// The key sound plays for every command, including names that match no branch below.
		SoundManager.getInstance().playEffect(SoundManager.keySound, 1);

		// 菜单指令处理
		if (command.getCommand().equals("button_kshyx")) {
			// 开始游戏
			GameEngine.getInstance().getStage().release(GameEngine.getInstance().getGL());
			// The old stage's GL resources are released just above, before this new stage is built
			// and installed.
			GameEngine.getInstance().setStage(new MainScene().buildScene());
		} else if (command.getCommand().equals("button_bzyx")) {
			// 游戏帮助
			addChild(new HelpScene());
		} else if (command.getCommand().equals("button_guanyu")) {
			// 关于游戏
			addChild(new AboutScene(this));
		} else if (command.getCommand().equals("button_shez")) {
			// 设置
			addChild(new SetMapScene());
		} else if (command.getCommand().equals("button_tuic")) {
			// 退出游戏
			confirmExit();
		} else if (command.getCommand().equals("button_luntan")) {
			Uri uri = Uri.parse("http://m.portal.example/");  
			// Opens the fixed address through an ACTION_VIEW intent, started from the game
			// activity.
			Intent it = new Intent(Intent.ACTION_VIEW, uri);  
			GameEngine.getInstance().getActivity().startActivity(it);  
		} else if (command.getCommand().equals("button_gdyx")) {
			CheckTool.more(GameEngine.getInstance().getActivity());
		} 
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key code opens the exit flow, not only back, and false is returned in every case.
		confirmExit();
		return false;
	}

	/**
	 * 确认退出
	 */
	private void confirmExit() {
		// ExitTask runs on the Android UI thread and calls CheckTool.exit, whose callback shuts
		// the game down.
		GameEngine.getInstance().getActivity().runOnUiThread(new ExitTask(this));
	}

	public final Stage createScene() {
		Stage mainStage = new Stage();

		// 加载地图
		AssetLoader.loadMap("menu", this);
		// mapWidth and mapHeight are read only after loadMap has run.
		mainStage.setSize(
				mapWidth,
				mapHeight);
		prepare();
		setTouchable(true);
		mainStage.addScene(this);

		SaveData.loadVolume();
		SaveData.getInstance().saveSettings();
		SaveData.loadVolume();
		// 播放背景音乐
		SoundManager.getInstance().playMusic(R.raw.bg_sound_ingame);

		// On a daily login, dailyDone is reset and saved. The static showBanner flag lets the
		// popup be scheduled only while it was false, so at most once while it stays true.
		boolean todaySigned = GameConfig.checkDailyLogin();
		if (todaySigned) {
			SaveData.getInstance().dailyDone = false;
			SaveData.getInstance().saveDaily();
			if(!GameConfig.showBanner) {
				GameConfig.showBanner = true;
				// StartGameTask cancels this timer after adding the popup, which ends the timer
				// thread.
				Timer timer = new Timer();
				// 100毫秒后弹出
				timer.schedule(new StartGameTask(this, timer), 100);	
			}
		}

		return mainStage;
	}
}
