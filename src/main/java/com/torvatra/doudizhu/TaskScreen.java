/*
 * Modal task popup built from the task map, with a ScrollPanel holding one row per entry in
 * taskNames. Each row is an animated task sprite plus two digit sprites showing that row's reward
 * pair from rewardValues. The popup grows in from 0.1 scale around a fixed point. The close button
 * or any key starts the shrink-out, and onProgress then detaches the popup from its parent.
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

public final class TaskScreen extends BaseMapScene implements IntListener,
        ClickListener {

    private String[] taskNames = {"renwujies2",

            "renwujies3", "renwujies4"};
    /**
     * Two values per row, read at i*2 and i*2+1: row 0 shows 50 and 500, row 1 shows 20 and 200,
     * row 2 shows 5 and 50.
     */
    public static final int[] rewardValues = {50, 500, 20, 200, 5, 50};

    private ScrollPanel taskList = new ScrollPanel();

    public TaskScreen() {
        AssetLoader.loadMap("task", this);
        setModal(true);
        taskList.setVisible(true);
        addChild(taskList);
        setVisible(true);
        prepare();

        try {
            taskList.setX(0.0f);
            taskList.setY(0.0f);
            // Content height is 98 px per row, 294 for three rows, scrolled inside the fixed
            // screen rectangle given to setArea.
            taskList.setDimensions(679.0f, taskNames.length * 98);
            taskList.setArea(new Rect(185, 140, 780, 446));
            taskList.resetScroll();

            for (int i = 0; i < taskNames.length; i++) {

                AnimatedSprite taskSprite = new AnimatedSprite(taskNames[i], this);
                taskSprite.setTag(i);
                taskSprite.setX(489.0f);
                // Rows start at y 241 and sit 98 px apart, matching the content height above, so
                // row 1 lands at y 339.
                taskSprite.setY(241 + i * 98);
                taskList.addChild(taskSprite);
                DigitSprite firstReward = new DigitSprite(Textures.shuzi22Image, 18,
                        20, 1);
                firstReward.setValue(rewardValues[i * 2 + 0]);
                firstReward.setSpacing(-10);
                // Digits are placed relative to their row sprite: for row 1 at (489,339), the
                // first sits at (424,307) and the second at (576,306).
                firstReward.setX(taskSprite.getX() - 65.0f);
                firstReward.setY(taskSprite.getY() - 32.0f);
                taskList.addChild(firstReward);

                DigitSprite secondReward = new DigitSprite(Textures.shuzi22Image, 18,
                        20, 1);
                secondReward.setValue(rewardValues[i * 2 + 1]);
                secondReward.setSpacing(-10);
                secondReward.setX(taskSprite.getX() + 87.0f);
                secondReward.setY(taskSprite.getY() - 33.0f);
                taskList.addChild(secondReward);

            }

        } catch (Exception e) {
            // A failure while building rows is only printed, so the popup still opens, with just
            // the rows built before the failure.
            e.printStackTrace();
        }

        setScaleX(0.1f);
        setScaleY(0.1f);
        // Grows from the fixed point (443,517) rather than from the screen centre.
        setPivot(443.0f, 517.0f);
        animateScale(0, 1f, 0.1f);
        setAnimationListener(this);
        setVisible(true);
    }



    @Override
    public void onProgress(int progress) {


        // Only the shrink-out is started with 1, so the grow-in never detaches the popup.
        if ((progress == 1)) {

            getParent().removeChild(this, true);
        }
    }


    @Override
    public void onCommand(Command e) {
        System.out.println("e.getCommand()==" + e.getCommand());
        SoundManager.getInstance().playEffect(SoundManager.keySound, 1);
        if (e.getCommand().equals("button_fhui2")) {
            animateScale(1, 0.1f, 0.1f);
        } else if (e.getCommand().equals("button_gm")) {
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
        String[] names = new String[]{"renwujies1",

                "renwujies2",

                "renwujies3",

                "renwujies4"};

        return names;
    }

}
