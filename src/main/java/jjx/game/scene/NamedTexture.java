/*
 * Immutable pair, so a loaded texture can be found again by the image name it came from.
 */
package jjx.game.scene;

import jjx.game2d.Texture;

/**
 * A sprite image texture and the image name it was loaded from.
 */
public class NamedTexture {
   public final String name;
   public final Texture texture;

   public NamedTexture(String name, Texture texture) {
      this.name = name;
      this.texture = texture;
   }
}
