/*
 * Abstract activity base. It keeps the GL view's pause and resume in step with the activity's own,
 * then calls the game's hook. GameEngine.surfaceCreated calls onGameLoad.
 */
package jjx.game2d;

import android.app.Activity;

/**
 * The game's activity: onGameLoad runs once, when the GL surface first exists; onGamePause and
 * onGameResume follow the activity.
 */
public abstract class JJMain extends Activity {
	public abstract void onGameLoad();

	public abstract void onGamePause();

	public abstract void onGameResume();

	@Override
	protected void onPause() {
		super.onPause();
		GameView view = GameEngine.getInstance().getView();
		// The view is null until a GameView has been built, and then only the game hook runs.
		if (view != null) {
			view.onPause();
		}
		onGamePause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameView view = GameEngine.getInstance().getView();
		if (view != null) {
			view.onResume();
		}
		onGameResume();
	}
}
