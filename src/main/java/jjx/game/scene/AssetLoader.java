/*
 * Reads the game's binary assets from the app's assets folder through the activity's AssetManager.
 * loadBitmap decodes images, loadSprites parses .spt sprite data and registers its textures on a
 * BaseMapScene, and loadMap parses a map file into MapData and hands it to a SceneListener.
 * loadMap clears LoadState's ready flag first and only the listener can set it again, so a map
 * that fails to parse leaves it false.
 */
package jjx.game.scene;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import jjx.game.commn.Block;
import jjx.game.commn.PointPair;
import jjx.game.event.LoadState;
import jjx.game2d.GameEngine;
import jjx.game2d.Texture;

public final class AssetLoader {
   /**
    * Returns null when neither image opens. On failure it retries with the same base name and a
    * .jpg extension, cutting at the first dot: room.png becomes room.jpg, and a.b.png becomes
    * a.jpg.
    */
   public static final Bitmap loadBitmap(String path) {
      Bitmap bitmap;
      try {
         InputStream stream = GameEngine.getInstance().getActivity().getAssets().open(path);
         bitmap = BitmapFactory.decodeStream(stream);
         stream.close();
      } catch (Exception e) {
         try {
            // fall back to a .jpg with the same base name
            InputStream jpgStream = GameEngine.getInstance().getActivity().getAssets().open(path.substring(0, path.indexOf(".")) + ".jpg");
            bitmap = BitmapFactory.decodeStream(jpgStream);
            jpgStream.close();
         } catch (Exception fallbackError) {
            // Only the first failure's trace is printed, not the fallback's.
            e.printStackTrace();
            e.printStackTrace();
            bitmap = null;
         }
      }

      return bitmap;
   }

   /**
    * Reads name + ".spt" into a list in this order: 0 cells (5 ints each), 1 frames (6 ints per
    * part), 2 sequences, 3 image names, 4 rects (6 ints each). If reading fails, the list
    * holds only the parts finished before the failure.
    */
   public static final ArrayList loadSprites(String name, BaseMapScene scene) {
      ArrayList result = new ArrayList();

      // try-with-resources closes the stream whether parsing finishes or stops early.
      try (DataInputStream stream = new DataInputStream(GameEngine.getInstance().getActivity().getResources().getAssets().open(name + ".spt"))) {
         // Image names come first in the file although they are stored at index 3 of the result.
         String[] imageNames = new String[stream.readInt()];

         int i;
         for(i = 0; i < imageNames.length; ++i) {
            imageNames[i] = stream.readUTF();
         }

         for(i = 0; i < imageNames.length; ++i) {
            // Only images the scene doesn't already hold get a texture, so sprite files sharing an
            // image reuse one texture; textures added here stay on the scene even if later parsing
            // fails.
            if(scene.indexOfSprite(imageNames[i]) == -1) {
               Texture texture = new Texture(loadBitmap(imageNames[i]));
               scene.spriteImages.add(new NamedTexture(imageNames[i], texture));
            }
         }

         int[][] cells = new int[stream.readInt()][];

         for(i = 0; i < cells.length; ++i) {
            cells[i] = new int[5];

            for(int j = 0; j < cells[i].length; ++j) {
               cells[i][j] = stream.readInt();
            }
         }

         result.add(cells);
         // Each frame carries its own part count before its 6-int parts, and each sequence
         // likewise carries its length before its ints.
         int[][][] frames = new int[stream.readInt()][][];

         for(i = 0; i < frames.length; ++i) {
            frames[i] = new int[stream.readInt()][];

            for(int j = 0; j < frames[i].length; ++j) {
               frames[i][j] = new int[6];

               for(int k = 0; k < frames[i][j].length; ++k) {
                  frames[i][j][k] = stream.readInt();
               }
            }
         }

         result.add(frames);
         int[][] sequences = new int[stream.readInt()][];

         for(i = 0; i < sequences.length; ++i) {
            sequences[i] = new int[stream.readInt()];

            for(int j = 0; j < sequences[i].length; ++j) {
               sequences[i][j] = stream.readInt();
            }
         }

         result.add(sequences);
         result.add(imageNames);
         int[][] rects = new int[stream.readInt()][];

         for(i = 0; i < rects.length; ++i) {
            rects[i] = new int[6];
            rects[i][0] = stream.readInt();
            rects[i][1] = stream.readInt();
            rects[i][2] = stream.readInt();
            rects[i][3] = stream.readInt();
            rects[i][4] = stream.readInt();
            rects[i][5] = stream.readInt();
         }

         result.add(rects);
      } catch (Exception e) {
         // whatever was read before the error is returned
      }

      return result;
   }

   /**
    * File layout: width, height, a count and that many sprite file names, then a count of objects
    * each starting with a type string and an id followed by fields for MapLayer or Sprite, then
    * point pairs and blocks.
    */
   public static final void loadMap(String path, SceneListener listener) {
      LoadState.getInstance().setReady(false);
      MapData map = new MapData();

      try (DataInputStream stream = new DataInputStream(GameEngine.getInstance().getActivity().getResources().getAssets().open(path))) {
         map.width = stream.readInt();
         map.height = stream.readInt();
         int count = stream.readInt();

         int i;
         String name;
         for(i = 0; i < count; ++i) {
            name = stream.readUTF();
            map.spriteNames.add(name);
         }

         count = stream.readInt();

         for(i = 0; i < count; ++i) {
            name = stream.readUTF();
            int id = stream.readInt();
            LoadEvent layer;
            if(name.equals("MapLayer")) {
               layer = new LoadEvent();
               layer.type = name;
               layer.id = id;
               layer.imageName = stream.readUTF();
               // Each layer image name is recorded once in map.layerNames, however many layers use
               // it.
               addLayerName(map, layer.imageName);
               layer.name = stream.readUTF();
               layer.x = stream.readInt();
               layer.y = stream.readInt();
               layer.parallax = stream.readFloat();
               layer.flip = stream.readInt();
               map.objects.add(layer);
            } else if(name.equals("Sprite")) {
               ObjectDef def = new ObjectDef();
               def.type = name;
               def.id = id;
               def.spriteFile = stream.readUTF();
               def.name = stream.readUTF();
               def.x = stream.readInt();
               def.y = stream.readInt();
               def.animation = stream.readInt();
               def.frame = stream.readInt();
               def.direction = stream.readInt();
               def.scale = stream.readFloat();
               def.layer = stream.readInt();
               def.flags = stream.readInt();
               map.objects.add(def);
            }
         }

         count = stream.readInt();

         for(i = 0; i < count; ++i) {
            int x1 = stream.readInt();
            int y1 = stream.readInt();
            int x2 = stream.readInt();
            int y2 = stream.readInt();
            PointPair pair = new PointPair(new Point(x1, y1), new Point(x2, y2));
            pair.tag = stream.readInt();
            pair.value = stream.readInt();
         }

         // Each block is five ints: position, size and type.
         count = stream.readInt();

         for(i = 0; i < count; ++i) {
            Block block = new Block();
            block.x = stream.readInt();
            block.y = stream.readInt();
            block.width = stream.readInt();
            block.height = stream.readInt();
            block.type = stream.readInt();
            map.blocks.add(block);
         }

         // The listener gets the map only after the whole file parsed; any read error skips this
         // call and is only printed.
         listener.loadMapData(map);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Appends layerName only if no equal entry exists, by linear scan: with [a, b], adding b stops
    * at index 1 and adds nothing, while adding c scans past both and appends it.
    */
   private static final void addLayerName(MapData map, String layerName) {
      boolean missing = true;
      int index = 0;

      while(true) {
         if(index < map.layerNames.size()) {
            if(!((String)map.layerNames.get(index)).equals(layerName)) {
               ++index;
               continue;
            }

            missing = false;
         }

         if(missing) {
            map.layerNames.add(layerName);
         }

         return;
      }
   }
}
