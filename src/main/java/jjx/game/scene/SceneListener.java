/*
 * Callback interface that receives a fully read map.
 */
package jjx.game.scene;

/**
 * Receives a map once AssetLoader.loadMap has read the whole file.
 */
public interface SceneListener {
   void loadMapData(MapData map);
}
