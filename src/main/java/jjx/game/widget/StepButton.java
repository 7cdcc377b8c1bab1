/*
 * Button driven by frame sequences rather than scale. Sequence 0 loops while idle; sequence 1
 * plays through on press and again on release, and loops while held or disabled. The stage is kept
 * in the inherited action value, which is changed only through setAction.
 */
package jjx.game.widget;

import jjx.game.scene.BaseMapScene;
import jjx.game2d.GameEngine;

public final class StepButton extends BaseButton {
    public StepButton(String name, BaseMapScene scene) {
        super(name, scene);
        setAction(0);
        enabled = true;
    }

    @Override
    public final void update() {
        if (isVisible()) {
            if (!enabled) {
                advanceFrame(1, true);
            } else {
                // 0 idle, 1 pressing, 2 held, 3 releasing
                switch (action) {
                    case 0:
                        advanceFrame(0, true);
                        break;
                    case 1:
                        // Stays in the pressing stage until advanceFrame reports true for this
                        // non-looping pass, then moves to held.
                        if (advanceFrame(1, false)) {
                            setAction(2);
                        }
                        break;
                    case 2:
                        advanceFrame(1, true);
                        break;
                    case 3:
                        if (advanceFrame(1, false)) {
                            setAction(0);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public final boolean onPressDown(float x, float y) {
        if (hitTest(x, y)) {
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
        if (pressed && !hitTest(x, y)) {
            fireReleased();
            released = true;
            pressed = false;
            setAction(3);
            return true;
        }
        return false;
    }

    @Override
    public final boolean onPressUp(float x, float y) {
        if (pressed) {
            fireReleased();
            // Any up while still pressed counts as a click, with no position check; sliding off
            // would already have cleared pressed.
            fireListener();
            setAction(3);
            released = true;
            pressed = false;
            return true;
        }
        return false;
    }
}
