/*
 * Process-wide sound service: a SoundPool for short effects and one looping MediaPlayer for
 * background music. getInstance creates the single instance lazily under a class lock. Its
 * constructor loads every effect resource and stores each returned sound ID in a public static
 * field, which callers pass to playEffect. Music and effect playback both consult SaveData flags,
 * and the volumes array set by setMusicVolume supplies the music and effect levels.
 */
package com.torvatra.doudizhu;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.tty.org.hlddz.uucunmod.R;

import jjx.game2d.GameEngine;

public class SoundManager
{
	/**
	 * Created lazily by getInstance.
	 */
	private static SoundManager instance;
	/**
	 * Current background player. playMusic replaces it, and it is null before the first playMusic
	 * call.
	 */
	public MediaPlayer musicPlayer;
    /**
     * These static IDs are 0 until the constructor stores the values returned by SoundPool.load.
     */
    public static int yaoSound1 ;
    public static int yaoSound2 ;
    public static int yaoSound3 ;

    public static int baojingSound1 ;
    public static int baojingSound2 ;
    public static int gshunSound ;//单顺
    public static int feijiSound ;//飞机
    public static int liandui ;//连对
    public static int sandaiyiSound ;//三带一
    public static int sidaierSound ;//四带二
    public static int zhadanSound ;//炸弹
    public static int gsanshunSound ;//三顺
    public static int gshunSound2 ;//单顺
    public static int huojianSound ;//火箭
    public static int g32Sound ;//3带2
    public static int buyaoSound1;
    public static int buyaoSound2;
    public static int buyaoSound3;
    public static int buyaoSound4;
    public static int gwinSound;
    
    public static int gcallSound1;
    public static int gcallSound2;
    public static int gcallSound3;
    public static int gcallSound4;
    
    public static int boomSound;
    public static int coinSound;  
    public static int cardSound;
    public static int keySound;
    public static int turnSound;
    public static int lossSound;
    public static int bqdzSound;
    public static int qdzSound;
    public static int sendSound;
    /**
     * Static, so a new instance releases the previous pool before building its own.
     */
    private static SoundPool soundPool;
    
	/**
	 * Index 0 is the music volume and index 1 the effect volume. All start at 0.0, so until
	 * setMusicVolume runs, music and effects play at zero volume.
	 */
	private float[] volumes = new float[3];
	  public static int fanSound;
	
	private SoundManager()
	{
		 if (soundPool != null)
		 {
			 soundPool.release();
		 }
		 // Allows up to 10 simultaneous streams on the music stream;
		 // quality 0 is the default.
		 soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		 
		  // SoundPool.load returns at once and decodes in the background, so an effect played
		  // before its load completes may not sound.
		  yaoSound1 = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.yao1, 1);
		  yaoSound2 = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.yao2, 1);
		  yaoSound3 = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.yao3, 1);
		  
		  baojingSound1 = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.baojing1_woman, 1);
		  baojingSound2 = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.baojing2_woman, 1);
		  gshunSound = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.gshun, 1);
		  feijiSound = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.feiji, 1);
		  liandui = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.liandui, 1);
		  sandaiyiSound = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.sandaiyi, 1);
		  sidaierSound = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.sidaier, 1);
		  zhadanSound = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.zhadan, 1);
		  gsanshunSound = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.gsanshun, 1);
		  // gshunSound2 loads the same resource again as gshunSound, so it gets its own sound ID.
		  gshunSound2 = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.gshun, 1);
		  huojianSound = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.huojian, 1);
		  g32Sound = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.g3_2, 1);
		  buyaoSound1 = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.buyao1,1);
		  buyaoSound2 = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.buyao2, 1);
		  buyaoSound3 = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.buyao3, 1);
		  buyaoSound4 = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.buyao4, 1); 
		  
		  gwinSound = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.gwin, 1);
		  gcallSound1 = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.g_call1, 1);
		  gcallSound2 = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.g_call2, 1); 
		  gcallSound3 = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.g_call3, 1); 
		  gcallSound4 = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.g_call4, 1);  
		  
		  boomSound = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.boom, 1); 		  
		  coinSound = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.coinfalls_2, 1); 
		  cardSound = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.card, 1); 
		  keySound = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.key, 1); 
		  turnSound = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.turn, 1); 
		  fanSound =soundPool.load(GameEngine.getInstance().getActivity(), R.raw.pa, 1);
		  lossSound = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.loss, 1); 
		  bqdzSound = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.bqdz, 1);
		  qdzSound = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.qdz, 1);
		  sendSound = soundPool.load(GameEngine.getInstance().getActivity(), R.raw.send, 1);
	}

	public static SoundManager getInstance() 
	{
		  // The null check and construction both happen inside the class lock, so concurrent first
		  // calls create only one instance.
		  synchronized (SoundManager.class) 
		  {
			  if (instance == null)
				  instance = new SoundManager();
		  }
		  return instance;
	}


	public final void setMusicVolume(float musicVolume, float effectVolum1, float effectVolum2)
	  {
	    this.volumes[0] = musicVolume;
	    this.volumes[1] = effectVolum1;
	    this.volumes[2] = effectVolum2;
	    // A new music volume applies at once to the current player. With no player, playMusic
	    // applies it later.
	    if (this.musicPlayer != null)
	      this.musicPlayer.setVolume(this.volumes[0], this.volumes[0]);
	  }
	
	public final void playMusic(int resId)
	{
		// Any previous track is stopped and released before the new one is created, so only one
		// player exists.
		if (this.musicPlayer != null) 
		{
			this.musicPlayer.stop();
			this.musicPlayer.release();
			this.musicPlayer = null;
		}
		// The looping player is created even when musicEnabled is false, so resumeMusic can start
		// it later.
		this.musicPlayer = MediaPlayer.create(GameEngine.getInstance().getActivity(), resId);
		this.musicPlayer.setLooping(true);
		if (SaveData.getInstance().musicEnabled)
		{
			this.musicPlayer.setVolume(this.volumes[0], this.volumes[0]);
			this.musicPlayer.start();
		}
	}
	
	public final void playEffect(int effectId, int loop)
	  {
	    // Effects are silent while effectsMuted is true. loop is handed to SoundPool as the priority; SoundPool's own
	    // loop is 0, so each effect plays once.
	    if (!SaveData.getInstance().effectsMuted)
	      soundPool.play(effectId, this.volumes[1], this.volumes[1], loop, 0, 1.0F);
	  }
	
	/**
	 * Only a playing track is paused. With no player or a paused one, this does nothing.
	 */
	public final void pauseMusic()
	  {
	    if ((this.musicPlayer != null) && (this.musicPlayer.isPlaying()))
	      this.musicPlayer.pause();
	  }

	public final void resumeMusic()
	  {
	    // Resumes only when music is enabled, a player exists and it is not already playing. A
	    // track created while music was disabled starts here.
	    if ((SaveData.getInstance().musicEnabled) && (this.musicPlayer != null) && (!this.musicPlayer.isPlaying()))
	      this.musicPlayer.start();
	  }
	
}
