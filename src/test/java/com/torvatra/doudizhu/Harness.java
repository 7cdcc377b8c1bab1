/*
 * Drives the game under Robolectric without a GL thread. Each construction first puts the game's
 * static fields back to their class-load values and empties the shared top layer. It then starts
 * Main, takes the content view's first child as the GameView and hands it a 960 by 540 surface.
 * Tests move time on with frames: each one draws once with the non-drawing GL and then runs the
 * main looper's queue. Touches go through the view's normal dispatch, and find and dump walk the
 * widget tree to look things up or print them.
 */
package com.torvatra.doudizhu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import jjx.game.commn.AnimatedSprite;
import jjx.game2d.GameEngine;
import jjx.game2d.GameView;
import jjx.game2d.Scene;
import jjx.game2d.TopLayer;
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
	/**
	 * The same GL object is passed to surface creation, to the resize and to every frame.
	 */
	final GL10 gl = NoDrawGL.create();

	/** Class-load values of the game's static fields, put back before each start (tests share a JVM). */
	private static Map<Field, Object> fresh;

	Harness() {
		// Must run before the activity is built, so that Main starts from class-load statics and
		// not from what an earlier test left.
		restoreStatics();
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		view = (GameView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		// Surface calls come in the order a GL thread makes them, and the size matches the
		// qualifier the test classes set.
		view.onSurfaceCreated(gl, null);
		view.onSurfaceChanged(gl, 960, 540);
	}

	/** Starts the game and waits out the splash, so the menu is current. */
	static Harness toMenu() {
		Harness h = new Harness();
		h.frames(1);
		// The first frame puts the splash on the stage. Moving its start time back by 3001 ms lets
		// the next frame treat the splash as over without a real wait.
		find(h.stageScene(0), SplashScene.class).startTime -= 3001;
		h.frames(1);
		return h;
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			view.onDrawFrame(gl);
			// Idling after each draw runs whatever the frame posted to the main thread, so its
			// effects are in place before the next frame.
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
		// The down time and the event time are both now, and the final 0 is the meta state.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// One frame lets the scene act on the tap before the caller checks anything.
		frames(1);
	}

	/** Taps the middle of a button or sprite found by name below root. */
	void tap(Widget root, String name) {
		// The cast fails if the named child is not an AnimatedSprite, and the next line throws if
		// no child of that name exists.
		AnimatedSprite b = (AnimatedSprite) root.findChild(name);
		// x is used as given and y is moved up by half the height: a sprite at 100,300 that is 40
		// high is tapped at 100,280.
		tap(b.getX(), b.getY() - b.getHeight() / 2f);
	}

	void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 5; i++) {
			// Five moves at even steps; from y 100 to y 200 they land at 120, 140, 160, 180 and
			// 200. No frames run, so the caller decides when the scene reacts.
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	/** The first widget of the class in the subtree, depth first. */
	static <T> T find(Widget root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		// Walks a copy of the child list, so changes the game makes during the walk do not touch
		// the loop.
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

	/** Lets the Timer tasks an earlier test left pending run out first (up to 5 s). */
	private static void drainTimers() throws InterruptedException {
		// 250 polls 20 ms apart give the 5 s limit. When it runs out, the method returns without
		// failing.
		for (int i = 0; i < 250; i++) {
			boolean pending = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				Thread.State st = t.getState();
				// A Timer thread counts as pending in any live state except WAITING, including
				// TIMED_WAITING while a task is still scheduled.
				pending |= t.getName().startsWith("Timer-") && st != Thread.State.WAITING && st != Thread.State.TERMINATED;
			}
			if (!pending) {
				return;
			}
			Thread.sleep(20);
		}
	}

	private static void restoreStatics() {
		try {
			drainTimers();
			// The snapshot is taken once per JVM, at the first start, and later starts only
			// restore from it.
			if (fresh == null) {
				fresh = new HashMap<>();
				// Every class file beside Main.class is loaded and initialized, nested classes
				// with a $ in their names included.
				File dir = new File(Main.class.getResource("Main.class").toURI()).getParentFile();
				for (String f : dir.list()) {
					Class<?> c = Class.forName("com.torvatra.doudizhu." + f.replace(".class", ""), true,
							Harness.class.getClassLoader());
					for (Field field : c.getDeclaredFields()) {
						if (Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
							field.setAccessible(true);
							fresh.put(field, copy(field.get(null)));
						}
					}
				}
			}
			for (Map.Entry<Field, Object> e : fresh.entrySet()) {
				Field field = e.getKey();
				Object saved = e.getValue();
				// A final field cannot be reassigned, so only an array it holds is refilled slot
				// by slot. Other final values keep whatever they hold now.
				if (Modifier.isFinal(field.getModifiers())) {
					Object live = field.get(null);
					if (live != null && live.getClass().isArray()) {
						for (int i = 0; i < Array.getLength(live); i++) {
							Array.set(live, i, copy(Array.get(saved, i)));
						}
					}
				} else {
					// A fresh copy is assigned each time, so the game's later writes into the
					// array never reach the snapshot.
					field.set(null, copy(saved));
				}
			}
			// TopLayer is a singleton whose children outlive a test. The toArray snapshot lets
			// them be removed while the loop runs.
			for (Object w : TopLayer.getInstance().getChildren().toArray()) {
				TopLayer.getInstance().removeChild((Widget) w, false);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Object copy(Object o) {
		// Only arrays are copied, nested ones included; objects are shared as they are, so their
		// inner state is not reset.
		if (o == null || !o.getClass().isArray()) {
			return o;
		}
		int n = Array.getLength(o);
		Object c = Array.newInstance(o.getClass().getComponentType(), n);
		for (int i = 0; i < n; i++) {
			Array.set(c, i, copy(Array.get(o, i)));
		}
		return c;
	}
}
