package jjx.game2d;

/**
 * A drawable element of the widget tree.
 */
public interface Sprite extends Renderable {
}
