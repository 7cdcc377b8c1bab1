/*
 * Android entry activity that sets up the game engine, payment SDK and push service, then loads
 * saved settings and shows the splash scene. onCreate registers the activity with GameEngine
 * before creating the view, starting the engine and initializing the payment SDK, which reads the
 * activity back from GameEngine. Pause and resume pause or resume the background music and notify
 * EgameAgent.
 */
package com.torvatra.doudizhu;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.sdk.log.EgameAgent;

import com.abc.abc.WindowView;
import com.igexin.sdk.PushManager;

import jjx.game.commn.TextPainter;
import jjx.game.event.KeyDispatcher;
import jjx.game2d.Display;
import jjx.game2d.GameEngine;
import jjx.game2d.GameView;
import jjx.game2d.JJMain;
import jjx.game2d.TextSprite;
import jjx.game2d.TopLayer;

public class Main extends JJMain
{
	/**
	 * Created in onCreate and shared for tool payments.
	 */
	public static com.torvatra.callback.ToolPayer payTool;
	private GameView gameView;
	public static WindowView windowView;
		
	public void setView()
	{
		// Push service setup runs last in onCreate, after the payment SDK is initialized.
		PushManager.getInstance().initialize(this.getApplicationContext());
		windowView = new WindowView(this);
	}
	
	@Override
	public final void onGameLoad()
	{
		// Creating the SoundManager here starts loading every effect before the first scene.
		SoundManager.getInstance();
		SaveData saveData = SaveData.getInstance();
		// Defaults when nothing is saved: background music on, effects not muted (effectsMuted false),
		// isVitor false.
		SharedPreferences prefs = GameEngine.getInstance().getActivity().getSharedPreferences("set", MODE_PRIVATE); 
		// Preference keys: "back" holds musicEnabled, "music" holds effectsMuted, "isVitor" holds
		// vibrationEnabled.
		saveData.musicEnabled = prefs.getBoolean("back", true);
		saveData.effectsMuted = prefs.getBoolean("music", false);
		saveData.vibrationEnabled = prefs.getBoolean("isVitor", false);
		
		GameEngine.getInstance().setStage(new SplashScene().createScene());
		TextSprite loadingText = new TextSprite(new TextPainter(30));
		loadingText.setText("加载资源中请稍候..");
		// Centers the loading text horizontally, 100 pixels above the bottom edge.
		loadingText.setX((Display.width - loadingText.getSize().width) / 2.0F);
		loadingText.setY(Display.height - 100.0F);
		TopLayer.getInstance().addChild(loadingText);
	}
	
	@Override
	public final void onGamePause()
	{
		SoundManager.getInstance().pauseMusic();
		EgameAgent.onPause(GameEngine.getInstance().getActivity());
	}

	@Override
	public final void onGameResume()
	{
		SoundManager.getInstance().resumeMusic();
		EgameAgent.onResume(GameEngine.getInstance().getActivity());
	}
	
    public void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		GameEngine.getInstance().setActivity(this);
    		gameView = new GameView(this);
		setContentView(gameView);
		GameEngine.getInstance().start();
		payTool=new com.torvatra.callback.ToolPayer();
		EgamePay.init(GameEngine.getInstance().getActivity());  
		setView();
   }
    
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		System.out.println(""+keyCode);
		// Only the back key is forwarded to KeyDispatcher. Every key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			 KeyDispatcher.getInstance().dispatchKey(keyCode, event);
		}
		 return false;
	}
}
