/*
 * Modal shop panel. The shop map supplies the background and buttons, and a scroll panel holds
 * four product rows, each with a buy button tagged with its row index. A buy press starts a
 * payment through Main.payTool with a product code, a description and a listener that grants items
 * and coins on success. The panel scales in from 0.1 and shrinks back on button_fhui2 or any key,
 * after which onProgress removes it.
 */
package com.torvatra.doudizhu;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.KeyEvent;

import jjx.game.commn.AnimatedSprite;
import jjx.game.commn.ImageSprite;
import jjx.game.commn.ScrollPanel;
import jjx.game.event.ClickListener;
import jjx.game.event.Command;
import jjx.game.event.IntListener;
import jjx.game.scene.AssetLoader;
import jjx.game.scene.BaseMapScene;
import jjx.game.scene.LoadEvent;
import jjx.game.scene.ObjectDef;
import jjx.game.widget.PulseButton;
import jjx.game2d.GameEngine;
import jjx.game2d.Texture;

public final class ShopScene extends BaseMapScene implements IntListener, ClickListener {
    private ScrollPanel itemPanel;

    public ShopScene() {
        this.itemPanel = new ScrollPanel();
        AssetLoader.loadMap("shop", this);
        this.itemPanel.setActive(true);
        this.addChild(this.itemPanel);
        this.setActive(true);
        this.setModal(true);
        this.prepare();
        try {
            this.itemPanel.setX(0.0f);
            this.itemPanel.setY(0.0f);
            this.itemPanel.setDimensions(679.0f, 456.0f);
            // The visible window runs from (185, 140) to (780, 446), over the 679 by 456 content
            // set above.
            this.itemPanel.setArea(new Rect(185, 140, 780, 446));
            this.itemPanel.resetScroll();
            int i = 0;
            while (i < 4) {
                // Reads shangdiantiao1.png to shangdiantiao4.png from the app assets. A missing
                // file throws and ends the loop, keeping the rows already added.
                ImageSprite imageSprite = new ImageSprite(new Texture(BitmapFactory.decodeStream(GameEngine.getInstance().getContext().getAssets().open("shangdiantiao" + (i + 1) + ".png"))));
                imageSprite.setX(220.0f);
                // Rows sit 114 pixels apart, equal to their height: y = 143, 257, 371, 485.
                imageSprite.setY(i * 114 + 143);
                imageSprite.setDimensions(549.0f, 114.0f);
                imageSprite.setTag(i);
                this.itemPanel.addChild(imageSprite);
                PulseButton pulseButton = new PulseButton("button_houwu", this);
                pulseButton.setSize(175, 60);
                // With the 549 by 114 size set above, row 0 puts its button at x = 220 + 549 - 97
                // = 672 and y = 114 + 143 - 35 = 222.
                pulseButton.setX(imageSprite.getX() + imageSprite.getSize().width - 87.0f - 10.0f);
                pulseButton.setY(imageSprite.getSize().height + imageSprite.getY() - 35.0f);
                pulseButton.setTag(i);
                pulseButton.listener = this;
                this.itemPanel.addChild(pulseButton);
                ++i;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The opening scale from 0.1 to 1.0 around (313, 507) runs even if a row failed to load.
        this.setScaleX(0.1f);
        this.setScaleY(0.1f);
        this.setPivot(313.0f, 507.0f);
        this.animateScale(0, 1.0f, 0.1f);
        this.setAnimationListener(this);
        this.setVisible(true);
    }

    @Override
    public final void onProgress(int state) {
        // state 1 is the end of the closing animation
        if (state == 1) {
            this.getParent().removeChild(this, true);
        }
    }

    @Override
    public final void onCommand(Command command) {
        System.out.println("e.getCommand()==" + command.getCommand());
        SoundManager.getInstance().playEffect(SoundManager.keySound, 1);
        if (command.getCommand().equals("button_fhui2")) {
            this.animateScale(1, 0.1f, 0.1f);
        } else if (command.getCommand().equals("button_houwu")) {
            // Tags 0 to 3 choose product codes 005 to 008 with the matching listener; any other
            // tag starts no payment.
            int tag = ((PulseButton) command.getData()).getTag();
            System.out.println("tag==" + tag);
            switch (tag) {
                case 0: {
                    // Each payment gets a new listener holding this scene; only that listener's
                    // onFinish changes GameConfig.
                    Main.payTool.pay("005", "\u8d2d\u4e705\u5f20\u597d\u8fd0\u5361", new BuyLuckCardListener(this));
                    break;
                }
                case 1: {
                    Main.payTool.pay("006", "\u8d2d\u4e704\u5f20\u65e0\u654c\u70b8\u5f39\u5361", new BuyBombCardListener(this));
                    break;
                }
                case 2: {
                    Main.payTool.pay("007", "\u8d2d\u4e704\u4e2a\u8d85\u7ea7\u52a0\u500d\u5361", new BuyDoubleCardListener(this));
                    break;
                }
                case 3: {
                    Main.payTool.pay("008", "\u8d2d\u4e703\u5f20\u95ea\u4eae\u540d\u724c\u5361", new BuyFlashCardListener(this));
                    break;
                }
            }
        }
    }

    @Override
    public final void onLayer(LoadEvent loadEvent) {
        Texture texture = (Texture) this.layerImages.get(loadEvent.name);
        ImageSprite imageSprite = new ImageSprite(loadEvent.name, texture);
        imageSprite.applyDef(loadEvent);
        this.addChild(imageSprite);
    }

    @Override
    public final void onSprite(ObjectDef objectDef) {
        // Any map object whose name contains button_, including button_fhui2, becomes a
        // PulseButton reporting to onCommand; all other objects become static sprites.
        if (objectDef.name.contains("button_")) {
            PulseButton pulseButton = new PulseButton(objectDef.name, this);
            pulseButton.applyDef(objectDef);
            pulseButton.listener = this;
            this.addChild(pulseButton);
        } else {
            AnimatedSprite animatedSprite = new AnimatedSprite(objectDef.name, this);
            animatedSprite.setFrameDuration(0, 6);
            animatedSprite.applyDef(objectDef);
            animatedSprite.makeStatic();
            this.addChild(animatedSprite);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Any key starts the closing animation and is reported as handled.
        this.animateScale(1, 0.1f, 0.1f);
        return true;
    }

    @Override
    public final String[] getSpriteNames() {
        return new String[]{"button_houwu"};
    }
}
