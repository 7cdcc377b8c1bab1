/*
 * Shows a gift dialog opened from either the DoudizhuScene table or the main scene, and remembers
 * which one so the coin display there can be updated. The "jblb" map supplies the layers and
 * objects; when the "darnyouj" object arrives, two digit sprites are added to show the gift
 * amounts. The confirm button either grants the free gift at once or starts payment "010" through
 * LimitGiftDialogCallback, which grants the coins and closes the dialog on success. The dialog
 * grows in, shrinks on close, and removes itself when the shrink ends.
 */
package com.torvatra.doudizhu;

import android.view.KeyEvent;

import jjx.game.commn.AnimatedSprite;
import jjx.game.commn.DigitSprite;
import jjx.game.commn.ImageSprite;
import jjx.game.event.ClickListener;
import jjx.game.event.Command;
import jjx.game.event.IntListener;
import jjx.game.scene.AssetLoader;
import jjx.game.scene.BaseMapScene;
import jjx.game.scene.LoadEvent;
import jjx.game.scene.ObjectDef;
import jjx.game.widget.PulseButton;
import jjx.game2d.Display;
import jjx.game2d.Texture;

public final class GiftDialogScreen
extends BaseMapScene
implements IntListener,
ClickListener {
    /**
     * Exactly one of table and mainScreen is set, by whichever constructor ran; the other stays
     * null and is skipped when coins change.
     */
    DoudizhuScene table;
    /**
     * Chooses between the free gift (150 coins) and the paid one. It is still false when the map's
     * objects are built during the constructor, so the digits show the paid amounts.
     */
    public boolean freeGift;
    public DigitSprite[] giftItems;
    MainScene mainScreen;

    public GiftDialogScreen(DoudizhuScene doudizhuScene) {
        this.table = doudizhuScene;
        freeGift = false;
        giftItems = new DigitSprite[2];
        AssetLoader.loadMap("jblb", this);
        setVisible(true);
        prepare();
        // Scaling is about the display centre, so the dialog grows out of the middle of the
        // screen.
        setPivot(Display.width / 2.0f, Display.height / 2.0f);
        setScaleX(0.1f);
        setScaleY(0.1f);
        animateScale(0, 1.0f, 0.1f);
        setAnimationListener(this);
    }

    public GiftDialogScreen(MainScene mainScene) {
        this.mainScreen = mainScene;
        freeGift = false;
        giftItems = new DigitSprite[2];
        AssetLoader.loadMap("jblb", this);
        setVisible(true);
        prepare();
        setPivot(Display.width / 2.0f, Display.height / 2.0f);
        setScaleX(0.1f);
        setScaleY(0.1f);
        animateScale(0, 1.0f, 0.1f);
        setAnimationListener(this);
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
        System.out.println(command.getCommand());
        SoundManager.getInstance().playEffect(SoundManager.keySound, 1);
        if (command.getCommand().equals("button_chachaaniu")) {
            animateScale(1, 0.1f, 0.1f);
        } else if (command.getCommand().equals("button_quedccha")) {
            if (freeGift) {
                // The 150 is the sum of the free amounts shown, 100 + 50.
                GameConfig.coins += 150;
                animateScale(1, 0.1f, 0.1f);
                if (table != null) {
                    table.beanMeter.setValue(GameConfig.coins);
                }
                if (mainScreen != null) {
                    MainScene.coinsDisplay.setValue(GameConfig.coins);
                }
                SaveData.saveGold();
                GameConfig.showToast("\u9886\u53d6\u514d\u8d39\u793c\u5305\u6210\u529f\uff01");
            } else {
                GameConfig.showToast("\u9650\u65f6\u793c\u5305\uff0c1000\u6b22\u4e50\u8c46\u518d\u9001500\uff0c\u53ea\u9700\u652f\u4ed86\u5143");
                // The paid gift adds 1000 + 500 = 1500 coins, but only in
                // LimitGiftDialogCallback.onFinish once payment succeeds; the dialog stays open
                // until then.
                Main.payTool.pay("010", "\u9650\u65f6\u793c\u5305", new LimitGiftDialogCallback(this));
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
        if (objectDef.name.contains("button_")) {
            PulseButton pulseButton = new PulseButton(objectDef.name, this);
            pulseButton.applyDef(objectDef);
            pulseButton.listener = this;
            addChild(pulseButton);
        } else {
            AnimatedSprite animatedSprite = new AnimatedSprite(objectDef.name, this);
            animatedSprite.applyDef(objectDef);
            animatedSprite.makeStatic();
            addChild(animatedSprite);
            if (animatedSprite.getName().equals("darnyouj")) {
                // Action 0 and the values 100 and 50 belong to the free gift; action 1 and the
                // values 1000 and 500 belong to the paid one.
                animatedSprite.setAction(freeGift ? 0 : 1);
                giftItems[0] = new DigitSprite(Textures.shuzi99Image, 31, 36, 0);
                giftItems[0].setValue(freeGift ? 100 : 1000);
                giftItems[0].setX(530.0f);
                giftItems[0].setSpacing(-10);
                giftItems[0].setY(215.0f);
                this.addChild(giftItems[0]);
                giftItems[1] = new DigitSprite(Textures.shuzi99Image, 31, 36, 0);
                giftItems[1].setValue(freeGift ? 50 : 500);
                giftItems[1].setSpacing(-10);
                giftItems[1].setX(530.0f);
                giftItems[1].setY(290.0f);
                this.addChild(giftItems[1]);
            }
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        animateScale(1, 0.1f, 0.1f);
        return true;
    }

    @Override
    public final String[] getSpriteNames() {
        return null;
    }
}
