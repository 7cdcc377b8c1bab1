/*
 * Plain record of one layer entry, stored in MapData.objects alongside ObjectDef records.
 */
package jjx.game.scene;

/**
 * A "MapLayer" record: the layer's image, its name (the image's name), its top-left position,
 * parallax and flip (1 mirrors).
 */
public class LoadEvent extends MapObject {
   public String imageName;
   public String name;
   public int x;
   public int y;
   public float parallax;
   public int flip;
   public float originY;
   public int zOrder;
}
