/*
 * Image sprite that reacts to a press by growing slightly, keeps that size while held, and shrinks
 * back on release or when the finger slides off; a release that ends a press fires its listener.
 * Touch handlers set phase and dragging, and update turns phase into scale steps and recentres the
 * pivot. Unlike the buttons, its hit rectangle starts at X and Y as the top-left corner. A press
 * is tied to the pointer id recorded at touch-down, and later move and up events must match it.
 */
package jjx.game.widget;

import android.graphics.Rect;

import jjx.game.commn.ImageSprite;
import jjx.game.event.ClickListener;
import jjx.game.event.Command;
import jjx.game.event.ReleaseListener;
import jjx.game.event.PressListener;
import jjx.game2d.GameEngine;
import jjx.game2d.Texture;

public final class DragSlider extends ImageSprite implements Command {
    public PressListener pressAction;
    public ReleaseListener releaseAction;
    public ClickListener listener;
    /**
     * Sprite position at touch-down, not the touch position; it is compared with the sprite's
     * position at release.
     */
    public float downX;
    public float downY;

    public boolean dragging = false;
    public boolean settling = true;
    public int pointerId = -1;

    public float lastMoveY;
    public float lastY;
    public int phase = 0;

    public boolean enabled = true;

    private float scale = 1f;
    private float maxScale = 1.1f;
    private float scaleStep = 0.06f;

    public DragSlider(Texture texture) {
        super(texture);
    }

    private void fireRelease() {
    }

    private boolean containsPoint(float x, float y) {
        return new Rect((int) getX(), (int) getY(), (int) (getX() + getSize().width),
                        (int) (getY() + getSize().height)).contains((int) x,
                                                                    (int) y);
    }

    @Override
    public final boolean onTouchDown(float x, float y) {
        if (getParent() != null && isActive() && getParent().isActive() && isVisible() && enabled) {
            // Stored even when the touch misses.
            lastY = y;
            final boolean hit = containsPoint(x, y);
            if (hit) {
                downX = getX();
                downY = getY();
                pointerId = GameEngine.getInstance().getTouchState().actionPointerId;
                dragging = true;
                settling = false;
                phase = 1;
            }
            return hit;
        }
        return false;
    }

    @Override
    public final void update() {
        // While hidden or disabled, phase and scale stay frozen until the slider is shown and
        // enabled again.
        if (!isVisible() || !enabled) return;

        // 0 idle, 1 growing, 2 held, 3 shrinking
        switch (phase) {
            case 0:
                setScaleX(scale);
                setScaleY(scale);
                break;
            case 1:
                // From 1.0 this gives 1.06, then 1.12, which is capped at 1.1 and switches to held
                // on the second update.
                scale += scaleStep;
                if (scale > maxScale) {
                    scale = maxScale;
                    phase = 2;
                }
                setScaleX(scale);
                setScaleY(scale);
                break;
            case 2:
                setScaleX(scale);
                setScaleY(scale);
                break;
            case 3:
                // From 1.1 this gives 1.04, then 0.98, which is clamped to 1 and returns to idle.
                scale -= scaleStep;
                if (scale < 1f) {
                    scale = 1f;
                    phase = 0;
                }
                setScaleX(scale);
                setScaleY(scale);
                break;
        }

        // Pivot at the centre of the unscaled size, so scaling grows the sprite about its middle.
        setPivot(getX() + getSize().width / 2.0f, getY() + getSize().height / 2.0f);
    }

    @Override
    public final boolean onTouchMove(float x, float y) {
        if (getParent() == null || !isActive() || !getParent().isActive() || !isVisible() || !enabled) {
            return false;
        }
        // Moves inside the rectangle return false; only the move that first leaves it is consumed.
        if (pointerId == GameEngine.getInstance().getTouchState().movePointerId) {
            lastMoveY = y;
            if (dragging && !containsPoint(x, y)) {
                fireRelease();
                phase = 3;
                settling = true;
                dragging = false;
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean onTouchUp(float x, float y) {
        if (getParent() == null || !isActive() || !getParent().isActive() || !isVisible() || !enabled) {
            return false;
        }
        if (pointerId == GameEngine.getInstance().getTouchState().actionPointerId) {
            // Cleared before the dragging check, so an up after sliding off still frees the
            // pointer but returns false.
            pointerId = -1;
            // Dragging is already false if the finger slid off, so no click fires in that case.
            if (dragging) {
                fireRelease();
                // Only counts as a click if the slider barely moved since touch down
                if (Math.abs(downX - getX()) < 30 && Math.abs(downY - getY()) < 30) {
                    if (listener != null) {
                        listener.onCommand(this);
                    }
                }
                phase = 3;
                settling = true;
                dragging = false;
                return true;
            }
        }
        return false;
    }

    @Override
    public final String getCommand() {
        return getName();
    }

    @Override
    public final Command getData() {
        return this;
    }
}
