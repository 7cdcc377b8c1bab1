/*
 * Modal activation dialog opened from either the round-settlement table or the lobby. The
 * constructor loads the "jihuo" map, whose layers and objects arrive through onLayer and onSprite.
 * It then centres the dialog and grows it from 0.3 to full scale with animation 0. The confirm
 * button starts payment "001" through ActivationCallback. The close button shrinks the dialog with
 * animation 1, and the end of that animation reaches onProgress(1), which detaches it.
 */
package com.torvatra.doudizhu;

import java.util.Timer;

import jjx.game.commn.AnimatedSprite;
import jjx.game.commn.ImageSprite;
import jjx.game.event.ClickListener;
import jjx.game.event.Command;
import jjx.game.event.IntListener;
import jjx.game.scene.AssetLoader;
import jjx.game.scene.BaseMapScene;
import jjx.game.scene.LoadEvent;
import jjx.game.scene.ObjectDef;
import jjx.game.scene.SceneListener;
import jjx.game.widget.PulseButton;
import jjx.game2d.Display;
import jjx.game2d.Texture;
import jjx.game2d.Widget;

// 游戏激活页面
public final class ActivationScene extends BaseMapScene implements IntListener, ClickListener {

    public TableScene tableScene;
    public MainScene lobbyScene;

    /**
     * Only one of the two parent fields is set, chosen by the parent's runtime type; any other
     * parent leaves both null.
     */
    public ActivationScene(BaseMapScene ps) {
        if (ps instanceof TableScene) {
            tableScene = (TableScene) ps;
        }
        if (ps instanceof MainScene) {
            lobbyScene = (MainScene) ps;
        }
        AssetLoader.loadMap("jihuo", (SceneListener) this);
        setModal(true);
        setPosition(Display.width / 2f, Display.height / 2f);
        setScaleX(0.3f);
        setScaleY(0.3f);
        animateScale(0, 1f, 0.1f);
        setAnimationListener(this);
        prepare();
    }

    @Override
    public String[] getSpriteNames() {
        return null;
    }

    @Override
    public void onProgress(int totalLoaded) {
        if (totalLoaded == 1) {
            getParent().removeChild(this, true);
            // When opened from the table, closing always leads back to the lobby after 100 ms,
            // whether or not the payment finished.
            if (tableScene != null) {
                Timer timer = new Timer();
                timer.schedule(new ActivationTask(this, timer), 100);
            } else {
                SaveData.getInstance();
                boolean appTutorialShown = SaveData.tutorialShown;
            }
        }
    }

    @Override
    public void onCommand(Command pb) {
        System.out.println(pb.getCommand());
        SoundManager.getInstance().playEffect(SoundManager.keySound, 1);
        if (pb.getCommand().equals("button_guanbiankio")) {
            animateScale(1, 0.1f, 0.1f);
        } else if (pb.getCommand().equals("button_queddddd")) {
            Main.payTool.pay("001", "激活游戏", new ActivationCallback(this));
        }
    }

    @Override
    public void onLayer(LoadEvent le) {
        Texture t = (Texture) layerImages.get(le.name);
        ImageSprite bs = new ImageSprite(le.name, t);
        bs.applyDef(le);
        addChild(bs);
    }

    @Override
    public void onSprite(ObjectDef od) {
        // Only objects named with "button_" become PulseButtons, and each one reports its presses
        // to onCommand.
        if (od.name.contains("button_")) {
            PulseButton btn = new PulseButton(od.name, this);
            btn.applyDef(od);
            btn.listener = this;
            addChild((Widget) btn);
        } else {
            AnimatedSprite as = new AnimatedSprite(od.name, this);
            as.applyDef(od);
            as.makeStatic();
            addChild(as);
            as.setVisible(false);
        }
    }
}
