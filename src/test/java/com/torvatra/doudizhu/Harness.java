package com.torvatra.doudizhu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import jjx.game.commn.AnimatedSprite;
import jjx.game2d.GameEngine;
import jjx.game2d.GameView;
import jjx.game2d.Scene;
import jjx.game2d.Widget;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.gl.NoDrawGL;

/**
 * Starts Main as Robolectric's host and plays the GL thread's part: hands the stand-in GL to
 * GameView's renderer and runs frames; touches go to GameView like a finger's.
 */
final class Harness {
	final ActivityController<Main> controller;
	final Main main;
	final GameView view;
	final GL10 gl = NoDrawGL.create();

	Harness() {
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		view = (GameView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		view.onSurfaceCreated(gl, null);
		view.onSurfaceChanged(gl, 960, 540);
	}

	/** Starts the game and waits out the splash, so the menu is current. */
	static Harness toMenu() {
		Harness h = new Harness();
		h.frames(1);
		find(h.stageScene(0), SplashScene.class).startTime -= 3001;
		h.frames(1);
		return h;
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			view.onDrawFrame(gl);
			idle();
		}
	}

	/** Runs what the main thread has queued. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	Scene stageScene(int i) {
		return GameEngine.getInstance().getStage().getScenes()[i];
	}

	void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(1);
	}

	/** Taps the middle of a button or sprite found by name below root. */
	void tap(Widget root, String name) {
		AnimatedSprite b = (AnimatedSprite) root.findChild(name);
		tap(b.getX(), b.getY() - b.getHeight() / 2f);
	}

	void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 5; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	/** The first widget of the class in the subtree, depth first. */
	static <T> T find(Widget root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (Object o : new ArrayList(root.getChildren())) {
			T found = find((Widget) o, type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** One line a widget, indented by depth: class, name, tag, position, visibility. */
	static String dump(Widget w, String indent) {
		StringBuilder sb = new StringBuilder(indent + w.getClass().getSimpleName() + " '" + w.getName() + "' tag "
				+ w.getTag() + " at " + (int) w.getX() + "," + (int) w.getY() + (w.isVisible() ? "" : " hidden") + "\n");
		for (Object o : new ArrayList(w.getChildren())) {
			sb.append(dump((Widget) o, indent + "  "));
		}
		return sb.toString();
	}
}
