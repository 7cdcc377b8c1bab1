/*
 * Abstract base for sprite buttons that passes touch-down, move and up to subclass hooks only
 * while the button and its parent are active, visible and enabled. A press belongs to one pointer.
 * Subclasses store the touch state's action pointer id in onPressDown, and moves are honoured only
 * when the move pointer id matches it. An up with the matching action id clears it to -1 before
 * onPressUp runs. Hits use a rectangle centred horizontally on X, with Y as its bottom edge.
 */
package jjx.game.widget;

import android.graphics.Rect;

import javax.microedition.khronos.opengles.GL10;

import jjx.game.commn.AnimatedSprite;
import jjx.game.event.ClickListener;
import jjx.game.event.Command;
import jjx.game.event.ReleaseListener;
import jjx.game.event.PressListener;
import jjx.game.event.ToggleListener;
import jjx.game.scene.BaseMapScene;
import jjx.game2d.Camera;
import jjx.game2d.GameEngine;

public abstract class BaseButton extends AnimatedSprite implements Command {
    public PressListener pressAction;
    public ReleaseListener releaseAction;
    public ToggleListener clickAction;
    public ClickListener listener;

    public boolean enabled;
    /**
     * Decides both the drawing path and whether hitTest adds the camera offset, so drawing and hit
     * testing follow the same coordinates.
     */
    private boolean cameraScrolled;

    public float pressX, pressY;
    public float touchDownY;
    public float touchDragY;
    public boolean pressed = false;
    public boolean released = true;
    public int pointerId = -1;

    public BaseButton(String name, BaseMapScene scene) {
        super(name, scene);
    }

    @Override
    public final void draw(GL10 gl) {
        if (isVisible()) {
            if (!cameraScrolled) {
                super.drawAll(gl);
            } else {
                super.draw(gl);
            }
        }
    }

    @Override
    public final boolean onTouchDown(float x, float y) {
        if (getParent() != null && isActive() && getParent().isActive() && isVisible() && enabled) {
            // Recorded before the hit test, so it holds the last touch-down even when the press
            // misses.
            touchDownY = y;
            return onPressDown(x, y);
        }
        return false;
    }

    @Override
    public final Rect getBounds() {
        // Width 40 and height 30 at (100, 200) give left 80, top 170, right 120 and bottom 200;
        // Rect.contains accepts points on the left and top edges but not on the right and bottom
        // edges.
        final int left = (int) (getX() - getWidth() / 2);
        final int bottom = (int) getY();
        final int top = (int) (getY() - getHeight());
        final int right = (int) (getX() + getWidth() / 2);

        return new Rect(left, top, right, bottom);
    }

    @Override
    public final boolean onTouchMove(float x, float y) {

        if (getParent() != null && isActive() && getParent().isActive() && isVisible() && enabled) {
            if (pointerId == GameEngine.getInstance().getTouchState().movePointerId) {
                touchDragY = y;
                return onPressMove(x, y);
            }
        }
        return false;
    }

    @Override
    public final boolean onTouchUp(float x, float y) {
        if (getParent() != null && isActive() && getParent().isActive() && isVisible() && enabled) {
            if (pointerId == GameEngine.getInstance().getTouchState().actionPointerId) {
                pointerId = -1;
                return onPressUp(x, y);
            }
        }
        return false;
    }

    @Override
    public final String getCommand() {
        return getName();
    }

    /**
     * Subclasses return true only when the touch lands on them, and they must set pointerId then,
     * or later moves and ups are ignored.
     */
    public abstract boolean onPressDown(float x, float y);

    @Override
    public final Command getData() {
        return this;
    }

    public abstract boolean onPressMove(float x, float y);

    public abstract boolean onPressUp(float x, float y);

    public final boolean hitTest(float clickX, float clickY) {
        final Rect bounds = getBounds();
        // Add the camera offset when the button scrolls with the camera
        return bounds.contains((int) (clickX + (cameraScrolled ? Camera.getInstance().getOffsetX() : 0)),
                               (int) (clickY + (cameraScrolled ? Camera.getInstance().getOffsetY() : 0)));
    }

    public final void fireListener() {
        // With no listener set, a click is dropped without effect.
        if (listener != null) {
            listener.onCommand(this);
        }
    }

    public final void firePressed() {
    }

    public final void fireReleased() {
    }
}
