package jjx.game2d;

/**
 * Pointer ids of the touch event being dispatched.
 */
public final class TouchState {
	/** The pointer that went down or up. */
	public int actionPointerId;
	/** The pointer that moved. */
	public int movePointerId;
}
