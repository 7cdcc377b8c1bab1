/*
 * Prints the scene tree at three points of a start: after the first frame, after a real wait past
 * the splash, and after a tap on start game. Each print dumps every stage scene and then the top
 * layer.
 */
package com.torvatra.doudizhu;

import jjx.game2d.GameEngine;
import jjx.game2d.Scene;
import jjx.game2d.TopLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the program as a player would and prints what each stage holds: the splash, the menu, then
 * the rooms after a tap on start game. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class PlayTry {
	@Test
	public void play() throws Exception {
		StartTest.mediaPlays();
		Harness h = new Harness();
		h.frames(1);
		print("splash", h);
		// A real wait of 3050 ms, where Harness.toMenu moves the splash's start time instead.
		Thread.sleep(3050);
		h.frames(2);
		print("menu", h);
		h.tap(h.stageScene(0), "button_kshyx");
		h.frames(2);
		print("after a tap on start game", h);
	}

	private static void print(String title, Harness h) {
		System.out.println("== " + title + " ==");
		for (Scene s : GameEngine.getInstance().getStage().getScenes()) {
			System.out.print(Harness.dump(s, "  "));
		}
		// The top layer is printed after the scenes, since it holds widgets outside the stage's
		// scenes.
		System.out.print(Harness.dump(TopLayer.getInstance(), "  "));
	}
}
