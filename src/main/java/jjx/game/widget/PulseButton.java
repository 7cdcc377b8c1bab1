/*
 * Button that pulses in scale while pressed. onPressDown starts growth, update steps the scale by
 * 0.06 per call up to 1.1 and holds it there, and releasing or sliding off shrinks it back to 1.
 * The stage lives in the inherited action value, which is changed only through setAction. A
 * release fires the listener only when the button's position is unchanged since the press.
 */
package jjx.game.widget;

import jjx.game.scene.BaseMapScene;
import jjx.game2d.GameEngine;

public final class PulseButton extends BaseButton {
    private float scale;
    private float maxScale;
    private float scaleStep;

    public PulseButton(String name, BaseMapScene scene) {
        super(name, scene);
        setAction(0);
        enabled = true;
        scale = 1f;
        maxScale = 1.1f;
        scaleStep = 0.06f;
    }

    @Override
    public final void update() {
        if (isVisible()) {
            // Disabled buttons are drawn at half alpha, and their scale and action stay frozen
            // until re-enabled.
            if (!enabled) {
                advanceFrame(0, true);
                setAlpha(0.5f);
            } else {
                setAlpha(1.0f);
                // 0 idle, 1 growing, 2 held, 3 shrinking
                switch (action) {
                    case 0:
                        advanceFrame(0, true);
                        setScaleX(scale);
                        setScaleY(scale);
                        break;
                    case 1:
                        advanceFrame(0, true);
                        actionTick++;
                        // From 1.0 this gives 1.06, then 1.12, which is capped at 1.1 and switches
                        // to held on the second update.
                        scale += scaleStep;
                        if (scale > maxScale) {
                            scale = maxScale;
                            setAction(2);
                        }
                        setScaleX(scale);
                        setScaleY(scale);
                        break;
                    case 2:
                        advanceFrame(0, true);
                        setScaleX(scale);
                        setScaleY(scale);
                        break;
                    case 3:
                        advanceFrame(0, true);
                        // From 1.1 this gives 1.04, then 0.98, which is clamped to 1 and returns
                        // to idle.
                        scale -= scaleStep;
                        if (scale < 1f) {
                            scale = 1f;
                            setAction(0);
                        }
                        setScaleX(scale);
                        setScaleY(scale);
                        break;
                }
                // BaseButton's bounds put X at the horizontal centre and Y at the bottom edge, so
                // this pivot is the button's centre.
                setPivot(getX(), getY() - getHeight() / 2);
            }
        }
    }

    @Override
    public final boolean onPressDown(float x, float y) {
        if (hitTest(x, y)) {
            // Button position, not touch position; it is compared exactly, with no tolerance, at
            // release.
            pressX = getX();
            pressY = getY();
            pointerId = GameEngine.getInstance().getTouchState().actionPointerId;
            firePressed();
            pressed = true;
            released = false;
            setAction(1);
            return true;
        }
        return false;
    }

    @Override
    public final boolean onPressMove(float x, float y) {
        // Sliding off shrinks the button without a click, and the later up returns false because
        // pressed is already cleared.
        if (pressed && !hitTest(x, y)) {
            fireReleased();
            setAction(3);
            released = true;
            pressed = false;
            return true;
        }
        return false;
    }

    @Override
    public final boolean onPressUp(float x, float y) {
        if (pressed) {
            fireReleased();
            // Only counts as a click if the button did not move while pressed
            if (pressX == getX() && pressY == getY()) {
                fireListener();
            }
            setAction(3);
            released = true;
            pressed = false;
            return true;
        }
        return false;
    }
}
