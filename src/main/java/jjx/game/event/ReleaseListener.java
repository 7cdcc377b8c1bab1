package jjx.game.event;

/**
 * Type of a button's release action slot. It declares no methods.
 */
public interface ReleaseListener {

}
