/*
 * Newbie gift popup built from the thlb map; which offer it shows depends on
 * SaveData.tutorialSaved. Before that flag is saved, map loading adds the free button and sets
 * giftType 1. Afterwards it adds the paid button, sets giftType 2 and shows a number badge.
 * onCommand either gives the free grant directly or starts a payment whose NewbieGiftCallback
 * grants the paid bundle. The close button, any key and a finished free grant all start the
 * shrink, and onProgress then removes the screen from its MainScene.
 */
package com.torvatra.doudizhu;

import android.view.KeyEvent;
import jjx.game.commn.AnimatedSprite;
import jjx.game.commn.ImageSprite;
import jjx.game.commn.TextPainter;
import jjx.game.event.ClickListener;
import jjx.game.event.Command;
import jjx.game.event.IntListener;
import jjx.game.scene.AssetLoader;
import jjx.game.scene.BaseMapScene;
import jjx.game.scene.LoadEvent;
import jjx.game.scene.ObjectDef;
import jjx.game.widget.PulseButton;
import jjx.game2d.GameEngine;
import jjx.game2d.Display;
import jjx.game2d.TextSprite;
import jjx.game2d.Texture;

public final class NewbieScreen extends BaseMapScene implements IntListener,
        ClickListener {
    public TextSprite countBadge;
    public MainScene parentScreen;
    public int giftType = 0;

    public NewbieScreen(BaseMapScene parent) {
        // The flag is read from the TB1 preferences before loadMap, because onLayer and onSprite
        // decide from it which layers and buttons to add.
        SaveData.tutorialSaved = GameEngine.getInstance()
                .getActivity().getSharedPreferences("TB1", 0)
                .getBoolean("TB1", false);
        SaveData.getInstance().loadSkills();
        AssetLoader.loadMap("thlb", this);
        setVisible(true);
        prepare();
        // The badge shows 8 minus dayCount, so a dayCount of 3 shows 5.
        if (SaveData.tutorialSaved) {
            countBadge = new TextSprite(new TextPainter(25));
            countBadge.setX(572.0f);
            countBadge.setY(55.0f);
            countBadge.setText(""
                    + (8 - SaveData.getInstance().dayCount));
            addChild(countBadge);
        }

        // The parent must be a MainScene: the cast throws for any other scene, and onProgress
        // detaches through this reference.
        parentScreen = (MainScene) parent;
        setPivot(Display.width / 2.0f, Display.height / 2.0f);
        setScaleX(0.1f);
        setScaleY(0.1f);
        animateScale(0, 1f, 0.1f);
        setAnimationListener(this);
        setVisible(true);
    }



    @Override
    public void onProgress(int progress) {


        if ((progress == 1) && (parentScreen != null)) {
            parentScreen.removeChild(this, true);
        }
    }


    @Override
    public void onCommand(Command e) {
        SoundManager.getInstance().playEffect(SoundManager.keySound, 1);
        if (e.getCommand().equals("button_fhui2")) {
            animateScale(1, 0.1f, 0.1f);
        } else {
            // This is the same free grant as the giftType 1 branch below. Every item count gains 3
            // (1 becomes 4) and coins gain 200. tutorialSaved is also stored, so the next opening
            // shows the paid offer instead.
            if (e.getCommand().equals("buton_qdqdqqdd")) {
                animateScale(1, 0.1f, 0.1f);
                GameConfig
                        .showToast("免费领取成功！");
                for (int i = 0; i < GameConfig.itemCounts.length; i++) {
                    GameConfig.itemCounts[i] = GameConfig.itemCounts[i] + 3;
                }
                GameConfig.coins += 200;
                MainScene.coinsDisplay.setValue(GameConfig.coins);
                SaveData.getInstance().saveSkills();
                SaveData.getInstance().saveGold();
                SaveData.tutorialSaved = true;
                SaveData.getInstance().saveTutorialFlag();
            } else if (e.getCommand().equals("button_queddddd")) {
                // giftType was fixed during map loading by whichever offer button was added; if
                // neither was, it stays 0 and this button does nothing.
                if (giftType == 1) {
                    animateScale(1, 0.1f, 0.1f);
                    GameConfig
                            .showToast("免费领取成功！");
                    for (int i = 0; i < GameConfig.itemCounts.length; i++) {
                        GameConfig.itemCounts[i] = GameConfig.itemCounts[i] + 3;
                    }
                    GameConfig.coins += 200;
                    MainScene.coinsDisplay.setValue(GameConfig.coins);
                    SaveData.getInstance().saveSkills();
                    SaveData.getInstance().saveGold();
                    SaveData.tutorialSaved = true;
                    SaveData.getInstance().saveTutorialFlag();
                } else if (giftType == 2) {
                    GameConfig
                            .showToast("新手独享礼包包含3000欢乐豆，好运卡 2个，无敌炸弹2个， 超级加倍2个，闪亮明牌2个");
                    // The screen stays open here; NewbieGiftCallback.onFinish closes it on payment
                    // success, while cancel or error leave it open.
                    Main.payTool.pay("002", "新手礼包", new NewbieGiftCallback(
                            this));
                }
            }

        }
    }

    @Override
    public void onLayer(LoadEvent e) {
        Texture image = (Texture) layerImages.get(e.name);
        ImageSprite img = new ImageSprite(e.name, image);

        img.applyDef(e);

        // these two layers are only shown once the tutorial flag is saved
        if (!(((e.name.equals("czshzs7.png")) || (e.name.equals("xxf12.png"))) && (!SaveData.tutorialSaved))) {
            addChild(img);
        }
    }

    @Override
    public void onSprite(ObjectDef e) {

        if (e.name.equals("button_mianffff")) {

            PulseButton but = new PulseButton(e.name, this);
            but.applyDef(e);
            but.listener = this;
            if (!SaveData.tutorialSaved) {
                giftType = 1;
                addChild(but);
            }

        } else if (e.name.equals("button_texhuilibe3")) {

            PulseButton but = new PulseButton(e.name, this);
            but.applyDef(e);
            but.listener = this;
            if (SaveData.tutorialSaved) {
                GameConfig.dailyChecked = true;
                giftType = 2;
                addChild(but);
            }

        } else if (e.name.equals("button_queddddd")) {
            PulseButton but = new PulseButton(e.name, this);
            but.applyDef(e);
            but.listener = this;
            addChild(but);

            // giftType is read as it stands when this object is loaded, so the offer button must
            // come before button_queddddd in the map for the free variant to apply.
            if (giftType == 1) {
                // The buton_qdqdqqdd sprites are loaded into spriteTable only when missing, then
                // handed to the button.
                if (!spriteTable.containsKey("buton_qdqdqqdd")) {
                    spriteTable.put("buton_qdqdqqdd",
                            AssetLoader.loadSprites(
                                    "buton_qdqdqqdd", this));
                }

                but.load("buton_qdqdqqdd", this);
            }
        } else if (e.name.equals("button_fhui2")) {
            PulseButton but = new PulseButton(e.name, this);
            but.applyDef(e);
            but.listener = this;
            addChild(but);

        } else {
            AnimatedSprite sp = new AnimatedSprite(e.name, this);
            sp.setFrameDuration(0, 6);
            sp.applyDef(e);
            sp.makeStatic();
            addChild(sp);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        animateScale(1, 0.1f, 0.1f);

        return true;
    }

    @Override
    public String[] getSpriteNames() {
        return null;
    }

}
