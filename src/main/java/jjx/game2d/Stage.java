/*
 * Ordered list of scenes that the engine steps, paints and touches. Step and paint go from the
 * bottom scene to the top, and touch goes from the top down. Each pass works on a copy from
 * getScenes, so a scene added during a pass takes part only from the next one.
 */
package jjx.game2d;

import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * What the engine shows: a stack of scenes, the last one on top.
 */
public class Stage {
	private final ArrayList scenes = new ArrayList();
	private int width, height;

	public void addScene(Scene s) {
		synchronized (scenes) {
			scenes.add(s);
		}
	}

	/** The scenes, bottom first. */
	public Scene[] getScenes() {
		synchronized (scenes) {
			// The copy is taken under the list's lock, so callers can iterate without holding it.
			return (Scene[]) scenes.toArray(new Scene[scenes.size()]);
		}
	}

	/** The size of the world the stage shows (its map size). */
	public void setSize(int w, int h) {
		width = w;
		height = h;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Frees the GL resources of every scene. */
	public void release(GL10 gl) {
		for (Scene s : getScenes()) {
			s.release(gl);
		}
	}

	final void step() {
		for (Scene s : getScenes()) {
			s.step();
		}
	}

	final void paint(GL10 gl) {
		for (Scene s : getScenes()) {
			s.paint(gl);
		}
	}

	/** action is a MotionEvent action: 0 down, 1 up, 2 move. The top-most scene that takes it ends it. */
	final boolean touch(int action, float x, float y) {
		Scene[] all = getScenes();
		for (int i = all.length - 1; i >= 0; i--) {
			Scene s = all[i];
			// Hidden scenes get no touches, but step still runs for them.
			if (!s.isVisible()) {
				continue;
			}
			// Any action other than down or up is treated as a move.
			boolean used = action == MotionEvent.ACTION_DOWN ? s.onTouchDown(x, y) : action == MotionEvent.ACTION_UP ? s.onTouchUp(x, y) : s.onTouchMove(x, y);
			if (used) {
				return true;
			}
		}
		return false;
	}
}
