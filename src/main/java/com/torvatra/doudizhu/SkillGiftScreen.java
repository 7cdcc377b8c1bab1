/*
 * Skill gift popup built from the sklb map that grows from 0.3 to full scale around the screen
 * centre. Its close button starts the shrink-out, after which onProgress removes it from its
 * parent. Its buy button shows a toast and starts payment 011, whose SkillGiftCallback grants the
 * items and closes the screen on success.
 */
package com.torvatra.doudizhu;

import jjx.game.commn.AnimatedSprite;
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

public final class SkillGiftScreen extends BaseMapScene implements
        IntListener, ClickListener {

    public SkillGiftScreen() {
        AssetLoader.loadMap("sklb", this);
        setVisible(true);
        setPivot(Display.width / 2.0f, Display.height / 2.0f);
        setScaleX(0.3f);
        setScaleY(0.3f);
        animateScale(0, 1f, 0.1f);
        setAnimationListener(this);
        setVisible(true);
        prepare();
    }



    @Override
    public void onProgress(int progress) {

        // Only closing animations are started with 1, so the grow-in never detaches the screen; a
        // parent must still be attached by then.
        if ((progress == 1)) {

            getParent().removeChild(this, true);
        }
    }


    @Override
    public void onCommand(Command e) {
        System.out.println(e.getCommand());
        SoundManager.getInstance().playEffect(SoundManager.keySound, 1);
        if (e.getCommand().equals("button_chachaaniu")) {
            animateScale(1, 0.1f, 0.1f);
        } else if (e.getCommand().equals("button_quedccha")) {
            GameConfig
                    .showToast("技能礼包，支付8元，购买好运卡 1个送2个，无敌炸弹1个送2个、超级加倍1个送2个、闪亮明牌1个送");
            // The screen stays open while payment runs; cancel or error leave it open.
            Main.payTool.pay("011", "技能礼包", new SkillGiftCallback(
                    this));
        }
    }

    @Override
    public void onLayer(LoadEvent e) {
        Texture image = (Texture) layerImages.get(e.name);
        ImageSprite img = new ImageSprite(e.name, image);

        img.applyDef(e);
        addChild(img);

    }


    @Override
    public void onSprite(ObjectDef e) {

        if (e.name.contains("button_")) {

            PulseButton but = new PulseButton(e.name, this);
            but.applyDef(e);
            but.listener = this;
            addChild(but);

        } else {
            AnimatedSprite sp = new AnimatedSprite(e.name, this);
            sp.applyDef(e);
            sp.makeStatic();
            addChild(sp);
            // Non-button sprites play their animation once instead of looping.
            sp.setLooping(false);
        }
    }

    @Override
    public String[] getSpriteNames() {
        return null;
    }

}
