/*
 * Self-removing effect sprite whose motion is chosen by its name. The kind is RandomUtil.indexOf's
 * result for the name in kindNames. Kind 0 plays once in place. Kinds 1 and 2 loop their frames
 * and move right, kind 2 also moving down, until they pass the right edge.
 */
package com.torvatra.doudizhu;

import jjx.game.commn.AnimatedSprite;
import jjx.game.commn.RandomUtil;
import jjx.game.scene.BaseMapScene;
import jjx.game2d.Display;

public final class FlyingItem extends AnimatedSprite {
    public static final String[] kindNames = new String[]{"bomb", "huojian", "feiji"};
    private int kind;

    public FlyingItem(String name, BaseMapScene baseMapScene) {
        super(name, baseMapScene);
        // Kinds outside 0 to 2 match no case in update, so such a sprite never moves or removes
        // itself.
        this.kind = RandomUtil.indexOf(kindNames, name);
    }

    @Override
    public final void update() {
        switch (this.kind) {
            case 0: {
                this.setFrameDuration(0, 3);
                // Plays action 0 without looping; the sprite is removed once advanceFrame reports
                // true.
                if (this.advanceFrame(0, false)) {
                    this.getParent().removeChild(this, false);
                }
                return;
            }
            case 1: {
                this.setFrameDuration(0, 2);
                this.advanceFrame(0, true);
                this.setX(this.getX() + 15.0f);
                // remove once it has flown off the right edge
                if (this.getX() > Display.width + 100.0f) {
                    this.getParent().removeChild(this, false);
                }
                return;
            }
            case 2: {
                this.setFrameDuration(0, 2);
                this.advanceFrame(0, true);
                this.setX(this.getX() + 15.0f);
                this.setY(this.getY() + 10.0f);
                // Only x is tested. With an 800-pixel display the sprite goes once x passes 900,
                // wherever y has reached.
                if (this.getX() > Display.width + 100.0f) {
                    this.getParent().removeChild(this, false);
                }
                return;
            }
        }
    }
}
