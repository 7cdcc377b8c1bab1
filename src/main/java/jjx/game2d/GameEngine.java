/*
 * Singleton that ties the Android activity and GameView to the widget tree. GameView calls
 * surfaceCreated, surfaceChanged and frame on the GL thread and touch on the UI thread. These
 * methods and shutdown all take the EngineLock class lock, so a frame never overlaps a touch or a
 * stage change. Call order matters: setActivity must come before the surface exists, because only
 * then does the first surfaceCreated call onGameLoad. start must be called before frames or
 * touches do anything. After shutdown, frames do nothing until start is called again.
 */
package jjx.game2d;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * The engine: the activity, the GL handle, the current stage, and the frame (step the stage and the
 * top layer, then paint them) and touch dispatch, both under the EngineLock.
 */
public final class GameEngine {
	private static final GameEngine instance = new GameEngine();
	/** Counts GL contexts; a texture uploaded into an older one is uploaded again. */
	static int contextGeneration;

	private Activity activity;
	private GameView view;
	private GL10 gl;
	private Stage stage;
	/**
	 * One shared object, overwritten before each dispatched touch; handlers read it during their
	 * own call.
	 */
	private final TouchState touchState = new TouchState();
	private boolean running;
	private boolean loaded;

	public static GameEngine getInstance() {
		return instance;
	}

	public Activity getActivity() {
		return activity;
	}

	/** A new activity is a new start of the game: it loads again once its surface exists. */
	public void setActivity(Activity a) {
		if (a != activity) {
			// Clearing the flag lets the next surfaceCreated call onGameLoad for the new activity.
			loaded = false;
			stage = null;
		}
		activity = a;
	}

	public Context getContext() {
		return activity;
	}

	/** The GL of the current surface; null before it exists. */
	public GL10 getGL() {
		return gl;
	}

	public Stage getStage() {
		return stage;
	}

	/** The stage shown from the next frame on. */
	public void setStage(Stage s) {
		stage = s;
	}

	public TouchState getTouchState() {
		return touchState;
	}

	GameView getView() {
		return view;
	}

	void setView(GameView v) {
		view = v;
	}

	/** Frames run from now on. */
	public void start() {
		running = true;
	}

	/** Stops the frames, drops the stage and closes the activity. */
	public void shutdown() {
		synchronized (EngineLock.class) {
			running = false;
			stage = null;
		}
		if (activity != null) {
			activity.finish();
		}
	}

	/** A new GL context: the first one loads the game, later ones make textures upload again. */
	void surfaceCreated(GL10 gl) {
		synchronized (EngineLock.class) {
			this.gl = gl;
			// Raising the count makes every Texture's stored generation stale, so each one uploads
			// again on its next draw.
			contextGeneration++;
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glEnable(GL10.GL_BLEND);
			// Source weight ONE expects premultiplied colors, which is what Widget.paint produces
			// by multiplying the RGB values by alpha.
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glClearColor(0, 0, 0, 1);
			// A recreated context keeps the flag set, so the game is not loaded twice.
			if (!loaded && activity instanceof JJMain) {
				loaded = true;
				((JJMain) activity).onGameLoad();
			}
		}
	}

	/** The design space is mapped onto the whole surface. */
	void surfaceChanged(GL10 gl, int width, int height) {
		synchronized (EngineLock.class) {
			this.gl = gl;
			Display.screenWidth = width;
			Display.screenHeight = height;
			gl.glViewport(0, 0, width, height);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			// Top 0 and bottom height make y grow downward, and a 1920x1080 surface still works in
			// 960x540 coordinates.
			gl.glOrthof(0, Display.width, Display.height, 0, -1, 1);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
		}
	}

	/** One frame: update everything, then draw it. */
	void frame(GL10 gl) {
		synchronized (EngineLock.class) {
			this.gl = gl;
			// Before start or after shutdown, the frame neither steps nor clears, so the last
			// picture stays on screen.
			if (!running) {
				return;
			}
			if (stage != null) {
				stage.step();
			}
			// The top layer is stepped and painted even when no stage is set.
			TopLayer.getInstance().step();
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			Stage shown = stage;
			if (shown != null) {
				shown.paint(gl);
			}
			TopLayer.getInstance().paint(gl);
		}
	}

	/** Hands a touch, in design coordinates, to the stage's scenes, top-most first. */
	boolean touch(MotionEvent e) {
		int action = e.getActionMasked();
		int index = e.getActionIndex();
		// Computed outside the lock. A 1920-wide surface gives 960/1920 = 0.5, so a touch at x
		// 1000 becomes 500.
		float sx = Display.width / Display.screenWidth, sy = Display.height / Display.screenHeight;
		synchronized (EngineLock.class) {
			Stage shown = stage;
			if (shown == null || !running) {
				return false;
			}
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// The pointer id is set before dispatch, so handlers can tell which finger this is
				// through getTouchState.
				touchState.actionPointerId = e.getPointerId(index);
				return shown.touch(MotionEvent.ACTION_DOWN, e.getX(index) * sx, e.getY(index) * sy);
			case MotionEvent.ACTION_MOVE:
				boolean used = false;
				// Each pointer is dispatched as its own move, and the result is true if any
				// handler used one.
				for (int i = 0; i < e.getPointerCount(); i++) {
					touchState.movePointerId = e.getPointerId(i);
					used |= shown.touch(MotionEvent.ACTION_MOVE, e.getX(i) * sx, e.getY(i) * sy);
				}
				return used;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			// A cancel is treated as a lift at the pointer's last position.
			case MotionEvent.ACTION_CANCEL:
				touchState.actionPointerId = e.getPointerId(index);
				return shown.touch(MotionEvent.ACTION_UP, e.getX(index) * sx, e.getY(index) * sy);
			default:
				return false;
			}
		}
	}
}
