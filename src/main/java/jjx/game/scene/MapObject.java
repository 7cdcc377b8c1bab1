/*
 * Common base of map records; type tells a layer entry from a sprite entry.
 */
package jjx.game.scene;

/**
 * An object record of a map file: the type name ("MapLayer" or "Sprite") and the object's id.
 */
public class MapObject {
   public String type;
   public int id;
}
