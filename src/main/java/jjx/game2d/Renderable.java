package jjx.game2d;

/**
 * Anything that can be put into the widget tree.
 */
public interface Renderable {
}
