/*
 * Mutable pair shared by reference through Widget.getSize.
 */
package jjx.game2d;

/**
 * Width and height of a widget.
 */
public final class Size {
	public float width;
	public float height;
}
