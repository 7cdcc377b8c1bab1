/*
 * Shows a white screen with a centred logo, then after three seconds releases this stage and
 * switches to the menu stage. createScene records startTime once the logo has loaded, and update
 * checks the elapsed time on every frame.
 */
package com.torvatra.doudizhu;

import jjx.game.commn.ImageSprite;
import jjx.game.commn.WhiteBackground;
import jjx.game.scene.AssetLoader;
import jjx.game2d.Display;
import jjx.game2d.GameEngine;
import jjx.game2d.Scene;
import jjx.game2d.Stage;
import jjx.game2d.Texture;

/**
 * 启动界面
 */
public final class SplashScene extends Scene {
	public long startTime;

	@Override
	public final void update() {
		if (System.currentTimeMillis() - startTime > 3000) {
			// 切换到menu
			GameEngine.getInstance().getStage().release(GameEngine.getInstance().getGL());
			GameEngine.getInstance().setStage(new MenuScene().createScene());
		}
	}

	public final Stage createScene() {
		addChild(new WhiteBackground());

		// 主stage
		Stage mainStage = new Stage();
		mainStage.addScene(this);

		try {
			// 加载logo
			ImageSprite logo = new ImageSprite(new Texture(AssetLoader.loadBitmap("logodx.png")));
			logo.setX((Display.width - logo.getSize().width) / 2f);
			logo.setY((Display.height - logo.getSize().height) / 2f);
			addChild(logo);
			startTime = System.currentTimeMillis();
		} catch (Exception e) {
			// If loading fails, startTime stays 0, so the first update switches to the menu at
			// once.
			return mainStage;
		}
		return mainStage;
	}
}
