/*
 * Draws an integer as digit glyphs from one strip texture, where digit d's glyph starts at u = d *
 * glyphWidth. setValue turns the number into the digits array through RandomUtil.toDigits, and
 * draw places one glyph per entry according to the alignment, with spacing added between glyphs.
 * Alignments other than 0, 1 and 2 draw nothing.
 */
package jjx.game.commn;

import javax.microedition.khronos.opengles.GL10;

import jjx.game2d.Texture;
import jjx.game2d.Widget;

public final class DigitSprite extends Widget {
	
	private Texture sheet;
	private int value;
	private int alignment;
	private byte[] digits;
	private int spacing;
	private int glyphWidth, glyphHeight;
	
	/**
	 * width and height are one glyph's size in the strip.
	 */
	public DigitSprite(Texture sheet, int width, int height, int alignment){
		this.sheet = sheet;
		this.glyphWidth = width;
		this.glyphHeight = height;
		this.alignment = alignment;
	}

	public final void setValue(int value) {
		digits = RandomUtil.toDigits(value);
		this.value = value;
	}

	public final void setValueAligned(int value, int alignment){
		digits = RandomUtil.toDigits(value);
		this.alignment = alignment;
		this.value = value;
	}

	// alignment 0: left, 1: centred, 2: right
	@Override
	public final void draw(GL10 gl){
		for(int i =0; i<digits.length; i++){
			switch(alignment){
			case 0:{
					sheet.draw(gl, leftGlyphX(i), getY(), digits[i] * glyphWidth,0.0f,glyphWidth,glyphHeight,false);
				break;
				}
			case 1:{
					// Same layout as right alignment, shifted right by half the total width; three
					// glyphs of width 10 with spacing 2 shift by 18.
					sheet.draw(gl, getX()- (glyphWidth+spacing) *i + ((digits.length*(glyphWidth+spacing))/2), getY(), digits[digits.length-1-i] * glyphWidth,0,glyphWidth,glyphHeight,false);
				break;
			}
			case 2:{
					// The last digit sits at x and each earlier one steps one glyph plus spacing
					// to the left.
					sheet.draw(gl, getX() -(glyphWidth+spacing) *i, getY(), digits[digits.length-1-i] * glyphWidth,0.0f,glyphWidth,glyphHeight,false);
			break;
			}
			}
		}
	}

	private float leftGlyphX(int i){
		return getX() + (glyphWidth+spacing) * i;
	}

	final public void setSpacing(int gap){
		spacing = gap;

	}

}
