/*
 * Draws a rectangular region of a texture at the widget's position, skipping the draw when the
 * region lies wholly off the screen. The texture constructors set the region to the whole texture
 * and centre the anchor, and applyDef places the sprite from a map layer entry. The sprite owns
 * its texture: release also releases it.
 */
package jjx.game.commn;

import javax.microedition.khronos.opengles.GL10;

import jjx.game.scene.LoadEvent;
import jjx.game2d.Display;
import jjx.game2d.Texture;
import jjx.game2d.Widget;

public class ImageSprite extends Widget {

    private Texture image;
    private float uOffset, vOffset, uWidth, vHeight;
    private int orientation;
    public float velocityX, velocityY;
    public int slot;
    
    public ImageSprite() {
    	
    }

    public ImageSprite(String fname, Texture image) {

        this.image = image;
    	
    	setDimensions(image.getWidth(), image.getHeight());
        setAnchor(0.5f, 0.5f);
        
        this.uOffset = 0;
        this.vOffset = 0;
        this.uWidth = image.getWidth();
        this.vHeight = image.getHeight();

        setName(fname);
    }

    public ImageSprite(Texture image) {
    	this("",image);
    }

    /**
     * The v offset is always reset to 0, so only rows from the top of the texture can be chosen.
     */
    public final void setTexRegion(float uOffset, float uWidth, float vHeight){
        this.uOffset = uOffset;
        this.vOffset = 0;
        this.uWidth = uWidth;
        this.vHeight = vHeight;
    }

    @Override
    public final void draw(GL10 gl) {

        if(!isVisible())return;
        if(image==null) return;

        // Culling uses the region's size, not any scale.
        if(getX()+uWidth<0)return;
        if(getX()>Display.screenWidth)return;
        if(getY()+vHeight<0)return;
        if(getY()>Display.screenHeight)return;
        image.draw(gl, getX(), getY(), uOffset, vOffset, uWidth, vHeight, false);
    }

    public final void applyDef(LoadEvent layer){
        setX(layer.x);
		setY(layer.y);
        orientation = layer.flip;
        // flip 1 mirrors; any other value restores normal scale.
        if(orientation == 1){
            setScaleX(-1);
        }else {
            setScaleX(1);
        }

		// The pivot is the centre of the widget's size.
		setPivot(getSize().width / 2 + getX(), getSize().height / 2 + getY());

		setOriginY(layer.originY);
		// The map object id becomes the tag.
		setTag(layer.id);
   }

    public final Texture getTexture() {
        return image;
    }

    @Override
    public final void release(GL10 gl) {
        super.release(gl);
        if(image != null)
            image.release(gl);
    }

}
