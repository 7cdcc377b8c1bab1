/*
 * Widget that renders its text into a bitmap texture whenever setText is called, then draws that
 * texture each frame at its position. The widget's size becomes the bitmap's size, so layout can
 * read the text's dimensions right after setText.
 */
package jjx.game2d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import javax.microedition.khronos.opengles.GL10;

import jjx.game.commn.TextPainter;

/**
 * One line of text drawn with a TextPainter, its top-left corner at the position.
 */
public class TextSprite extends Widget {
	private final TextPainter painter;
	private String text = "";
	private Texture texture;

	public TextSprite(TextPainter painter) {
		this.painter = painter;
	}

	public String getText() {
		return text;
	}

	/** Renders the text into a new texture sized to it. */
	public void setText(String s) {
		// Null is stored as the empty string.
		text = s == null ? "" : s;
		painter.enableAntiAlias();
		painter.setColor(Color.WHITE);
		// At least 1 pixel each way, because Bitmap.createBitmap throws for a zero width or
		// height.
		int w = Math.max(1, (int) Math.ceil(painter.measureText(text)));
		int h = Math.max(1, (int) painter.getLineHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Drawing the baseline at -ascent puts the tops of the glyphs at row 0.
		new Canvas(bitmap).drawText(text, 0, -painter.getFontMetrics().ascent, painter.getPaint());
		Texture old = texture;
		texture = new Texture(bitmap);
		// The old texture is freed after the new one exists. When setText runs where the engine
		// has no GL yet, release only clears the upload flag.
		if (old != null) {
			old.release(GameEngine.getInstance().getGL());
		}
		setDimensions(w, h);
	}

	@Override
	public void draw(GL10 gl) {
		if (texture != null) {
			texture.draw(gl, getX(), getY());
		}
	}

	@Override
	public void release(GL10 gl) {
		super.release(gl);
		if (texture != null) {
			texture.release(gl);
		}
	}
}
