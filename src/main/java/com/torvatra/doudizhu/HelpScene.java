/*
 * Modal help dialog that shows the rules text in a scrolling panel over the "help" map. The
 * constructor loads the map, centres the dialog and grows it from 0.1 to full scale with animation
 * 0. It then builds a text label and a scroll panel sized to the label's text. The return button
 * and any key shrink the dialog with animation 1, and once that ends, onProgress(1) detaches it.
 */
package com.torvatra.doudizhu;

import android.graphics.Rect;
import android.view.KeyEvent;

import jjx.game.commn.AnimatedSprite;
import jjx.game.commn.ImageSprite;
import jjx.game.commn.ScrollPanel;
import jjx.game.commn.TextLabel;
import jjx.game.event.ClickListener;
import jjx.game.event.Command;
import jjx.game.event.IntListener;
import jjx.game.scene.AssetLoader;
import jjx.game.scene.BaseMapScene;
import jjx.game.scene.LoadEvent;
import jjx.game.scene.ObjectDef;
import jjx.game.widget.StepButton;
import jjx.game2d.Display;
import jjx.game2d.Texture;

// 帮助内容
public final class HelpScene extends BaseMapScene implements IntListener, ClickListener {

    public TextLabel rulesBox;
    ScrollPanel rulesScroll = new ScrollPanel();

    public HelpScene() {
        AssetLoader.loadMap("help", this);
        setModal(true);
        prepare();
        setPosition(Display.width / 2f, Display.height / 2f);
        setScaleX(0.1f);
        setScaleY(0.1f);
        animateScale(0, 1f, 0.1f);
        setAnimationListener(this);

        // The label box is 583 by 292 at (201, 146); the scroll panel below uses the same 583
        // width.
        rulesBox = new TextLabel(201f, 146f, 583f, 292f);
        rulesBox.setColor(0xff333333);
        rulesBox.setText("关于||"
                + "本游戏版权归示例游戏工作室（合作伙伴）所有，"
                + "游戏中的文字，图片等内容均为游戏版权所有者的个人态度立场，"
                + "炫彩互动（中国电信）对此不承担任何法律责任。"
                + "||||斗地主规则|||"
                + "I.规则介绍：|||"
                + "1、1)\t一副牌54张，每人17张，底牌3张。牌不分花色。 ||"
                + "2、该游戏由三人玩一副牌，分为一个地主和两个农民，共两个阵营对战，先出完的一方胜。出牌规则类似\"争上游\"。||"
                + "3、发牌：一副牌共五十四张，留三张底牌，其他发给三家。||"
                + "4、叫牌：首先系统翻出一张明牌，获得明牌的人开始先叫牌，每人只能叫一次，叫牌可以选择\"1分\"、\"2分\"、\"3分\"或不叫，叫完后叫分最高者为地主。||"
                + "5、当一家的牌只剩下小于三张时，将进行警告（以背面显示此家所剩的牌）。 ||"
                + "6、出牌：首先将三张底牌交给地主，三张底牌所有人都能看到。由地主开牌，然后按逆时针顺序依次出牌，轮到你跟牌时，你可选择不要或按规则出牌。直至某一阵营牌出完就结束此局。|||"
                + "Ⅱ.牌型大小||单牌：单张任意牌，如：3||对牌：2张同点数的牌，如：44||三张：3张同点数的牌||三带二：三张同点牌 ＋ 一对牌。例如：三张3＋对4 ||三带一：三张同点牌 ＋ 一张单牌。例如：三张3＋单4 ||顺子：5张或5张以上连续点数的牌，限于3到A，如：45678||双顺：三对或更多连续的对牌。例如：对3＋对4＋对5 不包括2点和双王||三顺：2个或以上连续点数的3张同点数牌，限于3到A，如：888999||飞机带翅膀：三顺＋同数量的单牌（或同数量的对牌） 例如：三张3＋三张4＋对5＋对6 或 三张3＋三张4＋三张5＋单6＋单7＋单8||四带二：四张牌＋任意两张单牌（或任意两对牌）。例如：四张5＋单3＋单8或 四张4＋对5＋对7 ||炸弹：4张同点数牌，如：5555||火箭：即双王（双鬼牌）。|||"
                + "Ⅲ.结算||1、结算的金币为：地主得分=2×底分×倍数。当地主胜：地主得2倍基础金币，农民输基础金币；地主败：地主失去2倍基础金币，农民得基础金币。||2、每出一个炸弹或火箭可使房间倍率翻一倍，另外，空炸不翻倍（第一手当前出的牌即牌为炸弹或火箭时为空炸）。||3、春天：地主出完全部的牌，其他两家一张未出；或地主只出了一手牌，其他某一家全部出完，以上两种情况称春天，当局游戏倍数翻一倍。 ");
        rulesScroll.setX(0f);
        rulesScroll.setY(0f);
        // The panel height is read from textHeight, so this must come after setText for the whole
        // text to be reachable by scrolling.
        rulesScroll.setDimensions(583f, rulesBox.textHeight);
        // Android Rect takes left, top, right, bottom, so the visible area is 605 wide (195 to
        // 800) and 298 tall (144 to 442), just around the label box.
        rulesScroll.setArea(new Rect(195, 144, 800, 442));
        addChild(rulesScroll);
        // The label is a child of the panel, not of the scene, so the panel controls where it is
        // drawn.
        rulesScroll.addChild(rulesBox);
        prepare();
    }

    @Override
    public String[] getSpriteNames() {
        return null;
    }

    @Override
    public void onProgress(int progress) {
        if (progress == 1) {
            getParent().removeChild(this, true);
        }
    }

    @Override
    public void onCommand(Command command) {
        SoundManager.getInstance().playEffect(SoundManager.keySound, 1);
        if (command.getCommand().equals("button_fhui2")) {
            animateScale(1, 0.1f, 0.1f);
        }
    }

    @Override
    public void onLayer(LoadEvent layer) {
        Texture texture = (Texture) layerImages.get(layer.name);
        ImageSprite sprite = new ImageSprite(layer.name, texture);
        sprite.applyDef(layer);
        addChild(sprite);
    }

    @Override
    public void onSprite(ObjectDef def) {
        // Here any name containing "button" becomes a StepButton; no underscore is needed, unlike
        // the other scenes.
        if (def.name.contains("button")) {
            StepButton btn = new StepButton(def.name, this);
            btn.applyDef(def);
            btn.listener = this;
            addChild(btn);
            btn.setFrameDuration(0, 6);
        } else {
            AnimatedSprite sprite = new AnimatedSprite(def.name, this);
            sprite.applyDef(def);
            sprite.makeStatic();
            addChild(sprite);
        }
    }

    /**
     * Every key, not only back, starts the closing animation, and returning true consumes the
     * event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        animateScale(1, 0.1f, 0.1f);
        return true;
    }
}
