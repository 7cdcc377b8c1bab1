/*
 * Shows a modal screen where tickets are exchanged for one of five rewards. The constructor loads
 * the "lipin" map and fills a scroll panel with five rows, each made of a reward sprite, its price
 * in digits and a button whose tag is the row index. onCommand uses that tag to look up the price
 * in exchangeCosts, deducts it from GameConfig.tickets and saves. The screen grows in from a tenth
 * of its size and shrinks on the return button or any key, and onProgress removes it once the
 * shrink ends.
 */
package com.torvatra.doudizhu;

import android.graphics.Rect;
import android.view.KeyEvent;

import jjx.game.commn.AnimatedSprite;
import jjx.game.commn.DigitSprite;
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
import jjx.game2d.Texture;

public final class ExchangeScreen
extends BaseMapScene
implements IntListener,
ClickListener {
    /**
     * Ticket price per row, indexed by the row's button tag; its five entries match the five rows
     * built in the constructor.
     */
    public static final int[] exchangeCosts = new int[]{20000, 40000, 60000, 80000, 500000};
    public static final String[] rewardIds = new String[]{"lipinglq1", "lipinglq2", "lipinglq5", "lipinglq4", "lipinglq3"};
    /**
     * Holds all five rows; rows that lie outside its clip area are reached by scrolling.
     */
    private ScrollPanel scrollList;

    public ExchangeScreen() {
        SaveData.loadGold();
        scrollList = new ScrollPanel();
        // This scene is passed as the receiver, so layers arrive in onLayer and objects arrive in
        // onSprite.
        AssetLoader.loadMap("lipin", this);
        setModal(true);
        scrollList.setVisible(true);
        addChild(scrollList);
        setVisible(true);
        prepare();
        try {
            scrollList.setX(0.0f);
            scrollList.setY(0.0f);
            scrollList.setDimensions(679.0f, 500.0f);
            // Only the area from (185,140) to (780,446) shows rows, but rows sit at y 243 to 643,
            // so the lower rows must be scrolled up.
            scrollList.setArea(new Rect(185, 140, 780, 446));
            scrollList.resetScroll();
            for (int i = 0; i < 5; i++) {
                AnimatedSprite animatedSprite = new AnimatedSprite("lipinglq" + (i + 1), this);
                animatedSprite.setX(486.0f);
                // Rows are 100 apart, starting at 243: row 0 is at 243 and row 4 is at 143 + 400 +
                // 100 = 643.
                animatedSprite.setY(143 + i * 100 + 100);
                animatedSprite.setTag(i);
                scrollList.addChild(animatedSprite);
                DigitSprite digitSprite = new DigitSprite(Textures.shuzi22Image, 18, 20, 1);
                digitSprite.setValue(exchangeCosts[i]);
                digitSprite.setSpacing(-10);
                digitSprite.setX(animatedSprite.getX() - 80.0f);
                digitSprite.setY(animatedSprite.getY() - 30.0f);
                scrollList.addChild(digitSprite);
                PulseButton pulseButton = new PulseButton("button_duih", this);
                pulseButton.setSize(145, 58);
                pulseButton.setX(animatedSprite.getX() + 274.0f - 110.0f);
                pulseButton.setY(animatedSprite.getY() - 15.0f);
                // the tag holds the index into exchangeCosts
                pulseButton.setTag(i);
                pulseButton.listener = this;
                scrollList.addChild(pulseButton);
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        setScaleX(0.1f);
        setScaleY(0.1f);
        setPivot(686.0f, 517.0f);
        // Animation 0 grows the screen from 0.1 to full scale about the pivot; onProgress ignores
        // its completion and acts only on animation 1.
        animateScale(0, 1.0f, 0.1f);
        setAnimationListener(this);
        prepare();
    }

    @Override
    public final void onProgress(int progress) {
        // the closing animation has finished
        if (progress == 1) {
            getParent().removeChild(this, true);
        }
    }

    @Override
    public final void onCommand(Command command) {
        System.out.println("e.getCommand()==" + command.getCommand());
        SoundManager.getInstance().playEffect(SoundManager.keySound, 1);
        if (command.getCommand().equals("button_fhui2")) {
            animateScale(1, 0.1f, 0.1f);
        } else if (command.getCommand().equals("button_duih")) {
            PulseButton pulseButton = (PulseButton)command.getData();
            // Example: with 45000 tickets, tag 1 costs 40000 and leaves 5000, which is saved at
            // once; tag 2 costs 60000, so nothing changes and the other dialog reports the current
            // count.
            if (GameConfig.tickets >= exchangeCosts[pulseButton.getTag()]) {
                GameConfig.tickets -= exchangeCosts[pulseButton.getTag()];
                SaveData.saveGold();
                ConfirmDialog.getInstance().showDialog(this, "tishimap", "\u5151\u6362\u6210\u529f\uff017\u4e2a\u5de5\u4f5c\u65e5\u4e4b\u5185\u5904\u7406\u5b8c\u6210\uff01", 2, null);
            } else {
                ConfirmDialog.getInstance().showDialog(this, "tishimap", "\u6e29\u99a8\u63d0\u793a\uff1a\u4f60\u62e5\u6709" + GameConfig.tickets + "\u5f20\u5151\u6362\u5377\uff0c\u5151\u6362\u5377\u4e0d\u591f\uff0c\u8bf7\u7ee7\u7eed\u52aa\u529b\u3002", 2, null);
            }
        }
    }

    @Override
    public final void onLayer(LoadEvent loadEvent) {
        Texture texture = (Texture) layerImages.get(loadEvent.name);
        ImageSprite imageSprite = new ImageSprite(loadEvent.name, texture);
        imageSprite.applyDef(loadEvent);
        addChild(imageSprite);
    }

    @Override
    public final void onSprite(ObjectDef objectDef) {
        // Map objects whose names contain "button_" become buttons that report to onCommand; all
        // others become non-animating sprites.
        if (objectDef.name.contains("button_")) {
            PulseButton pulseButton = new PulseButton(objectDef.name, this);
            pulseButton.applyDef(objectDef);
            pulseButton.listener = this;
            addChild(pulseButton);
        } else {
            AnimatedSprite animatedSprite = new AnimatedSprite(objectDef.name, this);
            animatedSprite.setFrameDuration(0, 6);
            animatedSprite.applyDef(objectDef);
            animatedSprite.makeStatic();
            addChild(animatedSprite);
        }
    }

    /**
     * Every key, including back, starts the closing shrink and is reported as handled.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        animateScale(1, 0.1f, 0.1f);
        return true;
    }

    @Override
    public final String[] getSpriteNames() {
        return new String[]{"button_duih", "lipinglq1", "lipinglq2", "lipinglq3", "lipinglq4", "lipinglq5", "lipinglq6"};
    }
}
