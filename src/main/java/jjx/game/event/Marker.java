package jjx.game.event;

/**
 * Empty interface with no methods. Implementing it adds no behaviour.
 */
public interface Marker {

}
