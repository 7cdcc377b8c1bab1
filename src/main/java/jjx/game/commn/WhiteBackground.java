/*
 * Scene with a single sprite cut from a 2×2 opaque-white bitmap, placed at the origin and given a
 * texture region spanning Display.width by Display.height.
 */
package jjx.game.commn;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import jjx.game2d.Display;
import jjx.game2d.Scene;
import jjx.game2d.Texture;

public final class WhiteBackground extends Scene {
    public WhiteBackground() {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Alpha 255 makes every pixel fully opaque white.
        canvas.drawARGB(255, 255, 255, 255);

        ImageSprite whiteQuad = new ImageSprite(new Texture(bitmap));
        whiteQuad.setX(0.0f);
        whiteQuad.setY(0.0f);
        whiteQuad.setTexRegion(0.0f, Display.width, Display.height);
        addChild(whiteQuad);
    }
}
