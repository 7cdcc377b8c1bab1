/*
 * One shared confirmation popup. showDialog loads the named map, and the map builds the artwork
 * and buttons through onLayer and onSprite. showDialog then fills the message label, grows the
 * dialog from 0.1 to full scale around the screen centre and adds it to the given screen. Button
 * presses reach onCommand, which calls the stored ConfirmListener and starts the shrink-out; when
 * that animation reports progress 1, onProgress hides and detaches the dialog.
 */
package com.torvatra.doudizhu;

import jjx.game.commn.AnimatedSprite;
import jjx.game.commn.ImageSprite;
import jjx.game.commn.TextLabel;
import jjx.game.commn.TextPainter;
import jjx.game.event.ClickListener;
import jjx.game.event.Command;
import jjx.game.event.IntListener;
import jjx.game.scene.AssetLoader;
import jjx.game.scene.BaseMapScene;
import jjx.game.scene.LoadEvent;
import jjx.game.scene.ObjectDef;
import jjx.game2d.Display;
import jjx.game2d.Texture;
import jjx.game.widget.PulseButton;

public final class ConfirmDialog extends BaseMapScene implements IntListener, ClickListener {
    private static ConfirmDialog instance = null;
    private TextLabel messageLabel;
    private ConfirmListener callback;
    /**
     * Mode 2 shows only the confirm button, moved 120 px left; any other value shows both buttons.
     */
    public int mode = 0;

    public static ConfirmDialog getInstance() {
        if (instance == null) {
            instance = new ConfirmDialog();
            // Hidden until showDialog opens it.
            instance.setVisible(false);
        }
        return instance;
    }



    @Override
    public void onProgress(int progress) {

        // Only the closing animations are started with 1 and the grow-in uses 0, so opening never
        // removes the dialog.
        if ((progress == 1)) {
            setVisible(false);
            getParent().removeChild(this, true);
        }
    }


    @Override
    public void onCommand(Command e) {
        SoundManager.getInstance().playEffect(SoundManager.keySound, 1);
        // Both close commands tell the listener first; the dialog stays visible until the shrink
        // finishes and onProgress removes it.
        if (e.getCommand().equals("button_quxiao")
                || e.getCommand().equals("button_gb")) {
            if (callback != null) {
                callback.onCancel();
            }
            animateScale(1, 0.1f, 0.1f);
        } else if (e.getCommand().equals("button_quedan")) {
            // Confirm hides the dialog at once, so isVisible is already false when onConfirm runs.
            animateScale(1, 0.1f, 0.1f);
            setVisible(false);
            if (callback != null) {
                callback.onConfirm();
            }
        }
    }

    public void showDialog(BaseMapScene screen, String mapName, String message,
                           int mode, ConfirmListener callback) {
        if (!instance.isVisible()) {
            // mode must be set before loadMap because onSprite reads it while the map's objects
            // are created.
            this.mode = mode;
            AssetLoader.loadMap(mapName, this);
            // messageLabel only exists after onLayer has received the zhuozi4.png layer, so any
            // map passed here needs that layer.
            messageLabel.setFont(new TextPainter(25));
            messageLabel.setColor(0xff555555);
            messageLabel.setText(message);
            addChild(messageLabel);
            setVisible(true);
            prepare();
            this.callback = callback;
            // Setting this as animation listener routes the later progress callbacks to
            // onProgress.
            setPivot(Display.width / 2.0f, Display.height / 2.0f);
            setScaleX(0.1f);
            setScaleY(0.1f);
            animateScale(0, 1f, 0.1f);
            setAnimationListener(this);
            setVisible(true);
            screen.addChild(this);

        }
    }

    @Override
    public void onLayer(LoadEvent e) {
        Texture image = (Texture) layerImages.get(e.name);
        ImageSprite img = new ImageSprite(e.name, image);

        img.applyDef(e);
        addChild(img);
        if (e.flip == 1) {
            img.setScaleX(-1.0f);
        }
        if (e.name.equals("zhuozi4.png")) {
            messageLabel = new TextLabel(324.0f, 145.0f, 336.0f, 150.0f);
        }

    }


    @Override
    public void onSprite(ObjectDef e) {

        // Only button_quedan and, outside mode 2, button_quxiao are added; other button objects
        // are built but not shown.
        if (e.name.contains("button_")) {

            PulseButton but = new PulseButton(e.name, this);
            but.applyDef(e);
            but.makeStatic();
            but.listener = this;
            if (e.name.equals("button_quedan")) {
                addChild(but);
                if (mode == 2) {
                    but.setX(but.getX() - 120.0f);
                }
            } else if (e.name.equals("button_quxiao")) {
                if (mode != 2) {
                    addChild(but);
                }
            }
        } else {
            AnimatedSprite sp = new AnimatedSprite(e.name, this);
            sp.applyDef(e);
            sp.makeStatic();
            addChild(sp);
        }
    }

    @Override
    public String[] getSpriteNames() {
        return null;
    }

}
