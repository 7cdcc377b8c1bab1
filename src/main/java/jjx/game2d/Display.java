/*
 * Mutable static sizes. Touches are scaled by width/screenWidth, and the projection maps width by
 * height onto the whole surface.
 */
package jjx.game2d;

/**
 * Design size of the game (all positions are in this space) and the size of the GL surface.
 */
public final class Display {
	public static float width = 960;
	public static float height = 540;
	/** Set from the surface size; the design size until the surface exists. */
	public static float screenWidth = 960;
	public static float screenHeight = 540;
}
