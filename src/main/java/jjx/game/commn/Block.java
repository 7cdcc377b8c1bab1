/*
 * Plain mutable record with no behavior; MapData.blocks holds these.
 */
package jjx.game.commn;

/**
 * A block record of a map file: a rectangle and its type.
 */
public final class Block {
	public int x;
	public int y;
	public int width;
	public int height;
	public int type;
}
