/*
 * Two-state button whose action value doubles as its state. Actions 0 and 1 are off and on,
 * matching offValue and onValue, while 2 to 4 are the transient press, hold and switch stages. The
 * on flag picks sequence 1 or 2 for those stages. It is flipped only in update, after the switch
 * sequence reports true.
 */
package jjx.game.widget;

import jjx.game.scene.BaseMapScene;
import jjx.game2d.GameEngine;

public final class ToggleButton extends BaseButton {
    public final int onValue = 1;
    public final int offValue = 0;
    private boolean ready;

    private boolean on;

    public ToggleButton(String name, BaseMapScene scene) {
        super(name, scene);
        setOn(false);
        enabled = true;
        ready = true;
    }

    public final void setOn(boolean b) {
        setAction(b ? onValue : offValue);
        on = b;
    }

    @Override
    public final void update() {
        if (!enabled) {
            advanceFrame(2, true);
        } else {
            // 0 off, 1 on, 2 pressing, 3 held, 4 switching
            switch (action) {
                // Re-syncs on from the action, so a setAction(0) or setAction(1) made elsewhere is
                // reflected by isOn.
                case 0:
                    on = false;
                    advanceFrame(0, true);
                    break;
                case 1:
                    on = true;
                    advanceFrame(3, true);
                    break;
                case 2:
                    if (advanceFrame(on ? 2 : 1, false)) {
                        setAction(3);
                    }
                    break;
                case 3:
                    advanceFrame(on ? 2 : 1, true);
                    break;
                case 4:
                    // Example: when the button is off and is pressed and released inside, action 4
                    // plays sequence 1. Once that reports true, action becomes 1, on becomes true,
                    // and sequence 3 loops.
                    if (advanceFrame(on ? 2 : 1, false)) {
                        setAction(on ? offValue : onValue);
                        on = !on;
                    }
                    break;
            }
        }
    }

    @Override
    public final boolean onPressDown(float x, float y) {
        if (enabled && hitTest(x, y)) {
            pointerId = GameEngine.getInstance().getTouchState().actionPointerId;
            pressed = true;
            released = false;
            setAction(2);
            firePressed();
            return true;
        }
        return false;
    }

    @Override
    public final boolean onPressMove(float x, float y) {
        if (enabled && pressed && !hitTest(x, y)) {
            fireReleased();
            released = true;
            pressed = false;
            // Returns to the current resting state without flipping it.
            setAction(on ? onValue : offValue);
            return true;
        }
        return false;
    }

    @Override
    public final boolean onPressUp(float x, float y) {
        if (enabled && pressed) {
            if (hitTest(x, y)) {
                setAction(4);
                pressed = false;
                released = true;
                fireReleased();
                // Runs before update flips the state, so isOn still returns the old value inside
                // the listener.
                fireListener();
                return true;
            }
            // Lifting outside, with no move out before it, ends the press as sliding off does.
            return onPressMove(x, y);
        }
        return false;
    }

    public final boolean isOn() {
        return on;
    }
}
