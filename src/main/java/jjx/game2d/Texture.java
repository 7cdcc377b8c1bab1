/*
 * Wraps a bitmap and uploads it lazily on draw. It records GameEngine.contextGeneration at upload
 * time, so an id from a lost context is never bound again and a fresh upload happens instead. draw
 * writes a four-vertex strip into static buffers shared by all textures and binds the id. release
 * deletes the id only if it belongs to the current context. All of this must run on the GL thread
 * with its current context.
 */
package jjx.game2d;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A bitmap and the GL texture made from it. The texture is uploaded on the first draw after it was
 * made, loaded or reloaded, and again after the GL context was made anew.
 */
public class Texture {
	/**
	 * Shared by every texture, so draw must only be called from one thread at a time.
	 */
	private static final FloatBuffer vertices = floats(8);
	private static final FloatBuffer coords = floats(8);

	private final Bitmap bitmap;
	private final int width, height;
	/**
	 * An array, because glGenTextures and glDeleteTextures take an array and an offset.
	 */
	private final int[] id = new int[1];
	private boolean uploaded;
	private int generation;

	public Texture(Bitmap b) {
		bitmap = b;
		width = b == null ? 0 : b.getWidth();
		height = b == null ? 0 : b.getHeight();
	}

	private static FloatBuffer floats(int n) {
		return ByteBuffer.allocateDirect(n * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Marks the texture for upload at its next draw. */
	public void load() {
		uploaded = false;
	}

	/** Uploads the bitmap into gl now, as after the GL context was lost. */
	public void reload(GL10 gl) {
		uploaded = false;
		upload(gl);
	}

	/** Deletes the GL texture; the bitmap stays, so a later draw uploads it again. */
	public void release(GL10 gl) {
		// An id from an older context is forgotten without a delete call.
		if (uploaded && generation == GameEngine.contextGeneration && gl != null) {
			gl.glDeleteTextures(1, id, 0);
		}
		uploaded = false;
	}

	private void upload(GL10 gl) {
		// && binds before ||: it skips when already uploaded in this context, or when gl or the
		// bitmap is null.
		if (uploaded && generation == GameEngine.contextGeneration || gl == null || bitmap == null) {
			return;
		}
		// Four bytes per pixel: a 100x20 bitmap needs 8000 bytes.
		ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
		bitmap.copyPixelsToBuffer(pixels);
		pixels.position(0);
		gl.glGenTextures(1, id, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, id[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA,
				GL10.GL_UNSIGNED_BYTE, pixels);
		uploaded = true;
		generation = GameEngine.contextGeneration;
	}

	/** Draws the whole texture with its top-left corner at (x, y). */
	public void draw(GL10 gl, float x, float y) {
		draw(gl, x, y, 0, 0, width, height, false);
	}

	/**
	 * Draws the region (u, v, w, h) of the texture, in pixels, at (x, y). Mirroring and turning come
	 * from the current transform; the last argument does not change the picture.
	 */
	public void draw(GL10 gl, float x, float y, float u, float v, float w, float h, boolean flag) {
		// Nothing is uploaded or drawn for a texture without a GL or with a zero size.
		if (gl == null || width == 0 || height == 0) {
			return;
		}
		upload(gl);
		vertices.clear();
		// Strip order: top-left, top-right, bottom-left, bottom-right.
		vertices.put(new float[] {x, y, x + w, y, x, y + h, x + w, y + h});
		vertices.position(0);
		// Pixels are turned into 0..1 coordinates: u 32 and w 16 in a 64-wide texture give 0.5 to
		// 0.75.
		float u0 = u / width, v0 = v / height, u1 = (u + w) / width, v1 = (v + h) / height;
		coords.clear();
		coords.put(new float[] {u0, v0, u1, v0, u0, v1, u1, v1});
		coords.position(0);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, id[0]);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
}
