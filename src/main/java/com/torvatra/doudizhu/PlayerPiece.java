/*
 * A playing-piece sprite that picks its frame from a packed value and lifts itself by its scaled
 * height when raised. It can also draw a small icon on top, after its own frame.
 */
package com.torvatra.doudizhu;

import javax.microedition.khronos.opengles.GL10;

import jjx.game.commn.AnimatedSprite;
import jjx.game.commn.ImageSprite;
import jjx.game.scene.BaseMapScene;

public final class PlayerPiece extends AnimatedSprite {
	public boolean selected, showIcon, marked, hidden;
	public ImageSprite icon;
	public short value;
	public boolean raised;

	public PlayerPiece(String name, BaseMapScene scene) {
		super(name, scene);

		setSize(121, 132);
		icon = new ImageSprite("py", Textures.paiyAltImage);
		// The icon is placed once, from the position the sprite has at construction: half a width
		// to the left and one pixel above its height.
		icon.setX(getX() - getWidth() / 2);
		icon.setY(getY() - getHeight() - 1);
		raised = false;
	}

	@Override
	public void draw(GL10 gl) {
		super.draw(gl);
		if (showIcon) {
			icon.draw(gl);
		}
	}

	/**
	 * Example: value 0x23 selects frame row 2, column 3.
	 */
	@Override
	public void update() {
		if (hidden) {
			setFrameIndex(0, 0);
		} else {
			// high nibble of value is the frame row, low nibble the column
			setFrameIndex(value >> 4, value & 0x0f);
		}
		if (!raised) {
			offsetY = 0;
			setPosition(getX(), getY() );
		} else {
			offsetY = -getHeight() * getScaleY();
		}
	}

}
