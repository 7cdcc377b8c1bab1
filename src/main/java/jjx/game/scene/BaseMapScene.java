/*
 * Caches the textures and sprite data of the current map and swaps them when another map loads.
 * loadMapData, called by AssetLoader.loadMap, frees layer textures and sprite images the new map
 * no longer references and loads what is missing. It then hands each map object to the subclass
 * through onLayer or onSprite in file order, replaces the block list and sets LoadState ready.
 * release frees every cached texture and empties all caches, so a later load starts from nothing.
 */
package jjx.game.scene;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

import jjx.game.commn.Block;
import jjx.game.event.LoadState;
import jjx.game2d.GameEngine;
import jjx.game2d.Scene;
import jjx.game2d.Texture;

public abstract class BaseMapScene extends Scene implements SceneListener {
   public int mapWidth;
   public int mapHeight;
   /**
    * Maps a sprite file name to the ArrayList returned by AssetLoader.loadSprites.
    */
   public final Hashtable spriteTable = new Hashtable();
   /**
    * Maps a layer image name to its Texture.
    */
   public final Hashtable layerImages = new Hashtable();
   /**
    * NamedTexture entries for sprite images, shared by every sprite file that names the same
    * image.
    */
   public final ArrayList spriteImages = new ArrayList();
   public final ArrayList blockList = new ArrayList();

   /**
    * Scans from the end and returns the index of the last entry with this name, or -1 when none
    * matches.
    */
   public final int indexOfSprite(String name) {
       int index;
       for(index = this.spriteImages.size() - 1; index >= 0 && !((NamedTexture)this.spriteImages.get(index)).name.equals(name); --index);

      return index;
   }

   @Override
   public final void loadMapData(MapData map) {
      this.mapWidth = map.width;
      this.mapHeight = map.height;
      Enumeration layerKeys = this.layerImages.keys();

      Texture texture;
      String layerName;
      while(layerKeys.hasMoreElements()) {
         layerName = (String)layerKeys.nextElement();
         // Layer textures the new map doesn't list are dropped from the cache and released with
         // the engine's GL.
         if(!map.layerNames.contains(layerName)) {
            System.out.println("-------------------destroy mapImg--------------------");
            texture = (Texture)this.layerImages.get(layerName);
            this.layerImages.remove(layerName);
            System.out.println("layerBitmapRes.size=" + this.layerImages.size());
            if(texture != null) {
               System.out.println("clear " + layerName);
				GL10 gl = GameEngine.getInstance().getGL();
				texture.release(gl);
            }

            System.out.println("-------------------destroy mapImg--------------------");
         }
      }

      layerKeys = this.layerImages.keys();

      while(layerKeys.hasMoreElements()) {
         layerName = (String)layerKeys.nextElement();
         System.out.println("has layer  " + layerName);
      }

      Iterator layerIterator = map.layerNames.iterator();

      // Missing layer images load only after pruning, so a texture kept from the previous map is
      // reused rather than reloaded.
      while(layerIterator.hasNext()) {
         layerName = (String)layerIterator.next();
         if(!this.layerImages.containsKey(layerName)) {
            System.out.println("new load layer " + layerName);
            Bitmap bitmap = AssetLoader.loadBitmap(layerName);
            this.layerImages.put(layerName, new Texture(bitmap));
         }
      }

      // Names from getSpriteNames join the map's list, so their sprite data survives pruning and
      // gets loaded below; null adds none.
      String[] extraSprites = this.getSpriteNames();
      int i;
      if(extraSprites != null) {
         for(i = 0; i < extraSprites.length; ++i) {
            if(extraSprites[i] != null) {
               map.spriteNames.add(extraSprites[i]);
            }
         }
      }

      ArrayList removedImages = new ArrayList();
      Enumeration spriteKeys = this.spriteTable.keys();

      int j;
      ArrayList spriteData;
      while(spriteKeys.hasMoreElements()) {
         String spriteName = (String)spriteKeys.nextElement();
         // Sprite files the new map drops are removed, and their image names collected as
         // candidates to free.
         if(!map.spriteNames.contains(spriteName)) {
            System.out.println("----------------delet sprite " + spriteName + "---------------------");
            spriteData = (ArrayList)this.spriteTable.get(spriteName);
            this.spriteTable.remove(spriteName);
            // Index 3 holds the image names written by loadSprites; data that stopped before them
            // has none to drop.
            if(spriteData.size() > 3) {
               String[] imageNames = (String[])spriteData.get(3);

               for(j = 0; j < imageNames.length; ++j) {
                  removedImages.add(imageNames[j]);
               }
            }
         }
      }

      // Images still named by any remaining sprite file are kept: if dropped A and kept B both use
      // x.png, x.png stays.
      ArrayList usedImages = new ArrayList();
      spriteKeys = this.spriteTable.keys();

      int index;
      while(spriteKeys.hasMoreElements()) {
         String spriteName = (String)spriteKeys.nextElement();
         System.out.println("has sprite  " + spriteName);
         spriteData = (ArrayList)this.spriteTable.get(spriteName);
         if(spriteData.size() > 3) {
            String[] imageNames = (String[])spriteData.get(3);

            for(index = 0; index < imageNames.length; ++index) {
               usedImages.add(imageNames[index]);
            }
         }
      }

      // A name collected twice is freed once, since after its removal indexOfSprite returns -1.
      for(i = removedImages.size() - 1; i >= 0; --i) {
         String imageName = (String)removedImages.get(i);
         if(!usedImages.contains(imageName)) {
            index = this.indexOfSprite(imageName);
            if(index != -1) {
               NamedTexture namedTexture = (NamedTexture)this.spriteImages.get(index);
               System.out.println("clear sprite bitmap=" + namedTexture.name);
               GL10 gl = GameEngine.getInstance().getGL();
				namedTexture.texture.release(gl);
               this.spriteImages.remove(namedTexture);
            }
         }
      }

      Iterator spriteNameIterator = map.spriteNames.iterator();

      while(spriteNameIterator.hasNext()) {
         String spriteName = (String)spriteNameIterator.next();
         // New sprite files are parsed last, so loadSprites finds the shared images kept above and
         // skips reloading them.
         if(!this.spriteTable.containsKey(spriteName)) {
            System.out.println("new load sprite " + spriteName);
            this.spriteTable.put(spriteName, AssetLoader.loadSprites(spriteName, this));
         }
      }

      Iterator objectIterator = map.objects.iterator();

      // Objects reach the hooks in the order the map file lists them, after both texture caches
      // are filled.
      while(objectIterator.hasNext()) {
         MapObject object = (MapObject)objectIterator.next();
         if(object.type.equals("MapLayer")) {
            this.onLayer((LoadEvent)object);
         }

         if(object.type.equals("Sprite")) {
            this.onSprite((ObjectDef)object);
         }
      }

      Iterator blockIterator = map.blocks.iterator();
      // The blocks of the previous map go with it.
      this.blockList.clear();

      while(blockIterator.hasNext()) {
         Block block = (Block)blockIterator.next();
         this.blockList.add(block);
      }

      // Ready is set only after objects and blocks are in place.
      LoadState.getInstance().setReady(true);
   }

   public abstract void onLayer(LoadEvent layer);

   public abstract void onSprite(ObjectDef def);

   public abstract String[] getSpriteNames();

   /**
    * Runs the base Scene release first, then frees every layer and sprite texture with the given
    * GL and empties all caches, so a later loadMapData reloads everything.
    */
   @Override
   public final void release(GL10 gl) {
      super.release(gl);
      Enumeration layerKeys = this.layerImages.keys();
      System.out.println("-------------------destroy mapImg--------------------");

      while(layerKeys.hasMoreElements()) {
         String layerName = (String)layerKeys.nextElement();
         Texture texture = (Texture)this.layerImages.get(layerName);
         if(texture != null) {
            texture.release(gl);
            System.out.println("clear mapImg" + layerName);
         }
      }

      System.out.println("-------------------destroy mapImg--------------------");

      for(int i = 0; i < this.spriteImages.size(); ++i) {
         NamedTexture namedTexture = (NamedTexture)this.spriteImages.get(i);
         namedTexture.texture.release(gl);
         System.out.println("clear sprite bitmap=" + namedTexture.name);
      }

      this.spriteImages.clear();
      this.spriteTable.clear();
      this.layerImages.clear();
      this.blockList.clear();
   }
}
