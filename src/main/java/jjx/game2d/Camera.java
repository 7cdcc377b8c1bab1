/*
 * Singleton scroll offset. Both fields are private and the class has no setter, so they stay at 0.
 */
package jjx.game2d;

/**
 * Scroll offset of the world; sprites that follow the camera subtract it when drawn.
 */
public final class Camera {
	private static final Camera instance = new Camera();
	private float offsetX, offsetY;

	public static Camera getInstance() {
		return instance;
	}

	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}
}
