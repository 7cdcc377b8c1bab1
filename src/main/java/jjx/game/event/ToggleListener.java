package jjx.game.event;

/**
 * Type of a toggle button's click action slot. It declares no methods.
 */
public interface ToggleListener {
}
