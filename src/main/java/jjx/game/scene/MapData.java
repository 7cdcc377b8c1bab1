/*
 * Plain container for one map. The lists are final, so the loader adds to them rather than
 * replacing them. The lists are raw ArrayLists: readers must cast each element to the type noted
 * on its field.
 */
package jjx.game.scene;

import java.util.ArrayList;

/**
 * What AssetLoader.loadMap read from a map file, handed to SceneListener.loadMapData.
 */
public class MapData {
   public int width;
   public int height;
   /** layer image names, each once */
   public final ArrayList layerNames = new ArrayList();
   public final ArrayList spriteNames = new ArrayList();
   /** LoadEvent and ObjectDef records in file order */
   public final ArrayList objects = new ArrayList();
   /** jjx.game.commn.Block records */
   public final ArrayList blocks = new ArrayList();
}
