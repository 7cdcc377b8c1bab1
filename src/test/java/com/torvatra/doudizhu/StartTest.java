/*
 * Checks the start-up sequence: the splash scene holds for at least six frames, and after a real
 * three-second wait the next frame shows the menu, the loading label on the top layer and playing
 * music.
 */
package com.torvatra.doudizhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import jjx.game2d.TextSprite;
import jjx.game2d.TopLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class StartTest {
	static void mediaPlays() {
		// Gives every media source a 1000 ms duration and no preparation delay, info Robolectric's
		// MediaPlayer shadow needs before a source can be played.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@Test
	public void splashForThreeSecondsThenMenuWithLoadingLabelAndMusic() throws Exception {
		mediaPlays();
		Harness h = new Harness();
		h.frames(1);
		assertTrue(h.stageScene(0) instanceof SplashScene);
		h.frames(5);
		assertTrue(h.stageScene(0) instanceof SplashScene);
		// Frames alone do not end the splash; 3050 ms of real time passes its three seconds.
		Thread.sleep(3050);
		h.frames(1);
		assertNotNull(Harness.find(h.stageScene(0), MenuScene.class));
		TextSprite label = Harness.find(TopLayer.getInstance(), TextSprite.class);
		assertEquals("加载资源中请稍候..", label.getText());
		assertTrue(SoundManager.getInstance().musicPlayer.isPlaying());
	}
}
