package jjx.game.commn;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds a texture's width and height with minification and magnification filters, both starting as
 * GL_LINEAR.
 */
public final class TextureParams {
	public int minFilter;
	public int magFilter;
	public int width;
	public int height;
	public TextureParams(int width,int height){
		minFilter = GL10.GL_LINEAR;
		magFilter = GL10.GL_LINEAR;
		this.width = width;
		this.height = height;
	}

}
