/*
 * Singleton Scene that GameEngine.frame steps and paints after the stage, so it is always on top.
 */
package jjx.game2d;

/**
 * Widgets drawn above every stage, such as the loading label; they outlive stage switches.
 */
public final class TopLayer extends Scene {
	private static final TopLayer instance = new TopLayer();

	public static TopLayer getInstance() {
		return instance;
	}
}
