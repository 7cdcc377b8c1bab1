package jjx.game.event;

/**
 * Type of a button's press action slot. It declares no methods.
 */
public interface PressListener {
}
