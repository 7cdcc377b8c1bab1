/*
 * GLSurfaceView that is its own renderer. It forwards each renderer callback and each touch
 * straight to the GameEngine singleton. The constructor registers the view with the engine, so
 * JJMain can pause and resume it.
 */
package jjx.game2d;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL view: its renderer callbacks drive the engine's frames and its touches reach the engine.
 */
public class GameView extends GLSurfaceView implements GLSurfaceView.Renderer {
	public GameView(Context context) {
		super(context);
		// From here, the renderer callbacks run on GLSurfaceView's own thread, while onTouchEvent
		// runs on the UI thread.
		setRenderer(this);
		setFocusableInTouchMode(true);
		GameEngine.getInstance().setView(this);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GameEngine.getInstance().surfaceCreated(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GameEngine.getInstance().surfaceChanged(gl, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GameEngine.getInstance().frame(gl);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return GameEngine.getInstance().touch(event);
	}
}
