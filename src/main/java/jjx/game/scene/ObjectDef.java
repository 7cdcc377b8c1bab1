/*
 * Plain record of one sprite placement, stored in MapData.objects. The loader sets its fields one
 * by one, and nothing here checks them. A width or height of 0 is resolved later by
 * AnimatedSprite.applyDef.
 */
package jjx.game.scene;

/**
 * A "Sprite" record: the sprite file, the sprite's name, its position, the animation row to play,
 * frame, direction (1 mirrors), scale, layer (z-order) and flags (non-zero makes it invisible).
 * width and height are the hit size; 0 means "not set", and AnimatedSprite.applyDef then takes
 * them from the sprite's first frame.
 */
public class ObjectDef extends MapObject {
   public String spriteFile;
   public String name;
   public int x;
   public int y;
   public int animation;
   public int frame;
   public int direction;
   public float scale;
   public int layer;
   public int flags;
   public int width;
   public int height;
   public float originY;
   public int playMode;
}
