/*
 * Modal exchange panel opened from MainScene. The duiLayer map supplies layers and sprites through
 * onLayer and onSprite, and a scroll panel lists six rows, each with a drag slider. Two digit
 * labels show coins and tickets. The panel scales in from 0.1 on open and shrinks back on
 * button_fh or any key, after which onProgress removes it. The three tabs stay in step through
 * handleToggle: the first re-attaches the list and the other two detach it.
 */
package com.torvatra.doudizhu;

import android.graphics.Rect;
import android.view.KeyEvent;

import java.util.ArrayList;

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
import jjx.game.widget.DragSlider;
import jjx.game.widget.PulseButton;
import jjx.game.widget.ToggleButton;
import jjx.game2d.Display;
import jjx.game2d.Texture;

public final class ExchangeScene extends BaseMapScene implements IntListener, ClickListener {
    /**
     * Tabs registered by onSprite; handleToggle walks this list to set every tab except the
     * pressed one.
     */
    public ArrayList toggleButtons = new ArrayList<>();
    public ScrollPanel listPanel = new ScrollPanel();
    public MainScene parent;
    public DigitSprite goldLabel;
    public DigitSprite yuanLabel;

    public ExchangeScene(MainScene parent) {
        this.parent = parent;
        AssetLoader.loadMap("duiLayer", this);
        this.setModal(true);
        this.setActive(true);
        this.prepare();
        this.setScaleX(0.1f);
        this.setScaleY(0.1f);
        this.setPivot(500.0f, 23.0f);
        // Opening animation: the scale grows from the 0.1 set above to 1.0 around the pivot.
        this.animateScale(0, 1.0f, 0.1f);
        this.setAnimationListener(this);
        this.addChild(this.listPanel);
        this.buildList();
        // Both labels take their values from GameConfig once, here at construction.
        this.goldLabel = new DigitSprite(Textures.shuzi6Image, 23, 27, 1);
        this.goldLabel.setValue(GameConfig.coins);
        this.goldLabel.setSpacing(-5);
        this.goldLabel.setX(164.0f);
        this.goldLabel.setY(30.0f);
        this.addChild(this.goldLabel);
        this.yuanLabel = new DigitSprite(Textures.shuzi6Image, 23, 27, 0);
        this.yuanLabel.setValue(GameConfig.tickets);
        this.yuanLabel.setSpacing(-5);
        this.yuanLabel.setX(200.0f);
        this.yuanLabel.setY(100.0f);
        this.addChild(this.yuanLabel);
        this.setVisible(true);
    }

    /**
     * Sets the list's visible area and scroll extent, then adds six rows of an image plus a
     * slider. If an asset fails to load, the error is printed and no more rows are added; rows
     * added earlier stay in place.
     */
    private void buildList() {
        try {
            int i=0;
            this.listPanel.setX(0.0f);
            this.listPanel.setY(0.0f);
            // The window starts at y 136, next to the first row at 134. The content height of 606
            // set below equals six rows of 101 pixels.
            this.listPanel.setArea(new Rect(0, 136, (int)Display.width, 455));
            this.listPanel.resetScroll();
            this.listPanel.setDimensions((int)Display.width, 606.0f);
            while(i<6){
            // The row number is appended twice: i = 0 loads duih11.png and i = 5 loads duih66.png.
            ImageSprite imageSprite = new ImageSprite(new Texture(AssetLoader.loadBitmap("duih" + (i + 1) + (i + 1) + ".png")));
            imageSprite.setX(28.0f);
            // Rows step 101 pixels from 134: 134, 235, and so on up to 639 for i = 5.
            imageSprite.setY(i * 101 + 134);
            this.listPanel.addChild(imageSprite);
            DragSlider dragSlider = new DragSlider(new Texture(AssetLoader.loadBitmap("duihann1.png")));
            // The tag records the row. The name dh is the command onCommand matches for every
            // slider.
            dragSlider.setTag(i);
            dragSlider.setName("dh");
            dragSlider.listener = this;
            dragSlider.setX(550.0f);
            dragSlider.setY(imageSprite.getY() + 20.0f);
            this.listPanel.addChild(dragSlider);
            i++;
            }
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
    }

    /**
     * If the pressed tab now reports on, every other tab is set on too, and true tells the caller
     * to change the list. Otherwise the pressed tab is forced off, and false leaves the list
     * alone.
     */
    private boolean handleToggle(Command command) {
        boolean handled = false;
        ToggleButton toggleButton = (ToggleButton)command.getData();
        if (toggleButton.isOn()) {
            handled = true;
            for (int i = 0; i < this.toggleButtons.size(); ++i) {
                ToggleButton other = (ToggleButton)this.toggleButtons.get(i);
                if (other.equals(toggleButton)) continue;
                other.setOn(toggleButton.isOn());
            }
        } else {
            toggleButton.setOn(false);
        }
        return handled;
    }

    @Override
    public final void onProgress(int state) {
        // state 1 is the end of the closing animation
        if (state == 1 && this.parent != null) {
            this.parent.removeChild(this, true);
        }
    }

    @Override
    public final void onCommand(Command command) {
        SoundManager.getInstance().playEffect(SoundManager.keySound, 1);
        if (command.getCommand().equals("button_dhjp")) {
            // The first tab re-adds the list panel; the other two detach it without discarding it,
            // so it can be added again.
            if (this.handleToggle(command)) {
                this.addChild(this.listPanel);
            }
        } else if (command.getCommand().equals("button_dhjl")) {
            if (this.handleToggle(command)) {
                this.removeChild(this.listPanel, false);
            }
        } else if (command.getCommand().equals("button_wdjp")) {
            if (this.handleToggle(command)) {
                this.removeChild(this.listPanel, false);
            }
        } else if (command.getCommand().equals("button_fh")) {
            // Starts the shrink back to 0.1; removal happens in onProgress when it ends.
            this.animateScale(1, 0.1f, 0.1f);
        } else if(command.getCommand().equals("dh")){
        	// Any slider shows the shortage dialog; GameConfig.tickets is not read here.
        	ConfirmDialog.getInstance().showDialog(this, "tishimap", "你的兑换卷不够！请继续努力！", 2,new ExchangeShortageCallback(this));
        }
    }

    @Override
    public final void onLayer(LoadEvent loadEvent) {
        // Each map layer becomes one ImageSprite, using the texture stored in layerImages under
        // the layer's name.
        Texture texture = (Texture) this.layerImages.get(loadEvent.name);
        ImageSprite imageSprite = new ImageSprite(loadEvent.name, texture);
        imageSprite.applyDef(loadEvent);
        this.addChild(imageSprite);
    }

    @Override
    public final void onSprite(ObjectDef objectDef) {
        if (objectDef.name.equals("button_dhjp") || objectDef.name.equals("button_dhjl") || objectDef.name.equals("button_wdjp")) {
            ToggleButton toggleButton = new ToggleButton(objectDef.name, this);
            toggleButton.applyDef(objectDef);
            toggleButton.listener = this;
            toggleButton.setFrameDuration(0, 6);
            this.addChild(toggleButton);
            this.toggleButtons.add(toggleButton);
            // All tabs start on, then button_dhjp is switched off, so it starts as the one tab in
            // a different state.
            toggleButton.setOn(true);
            if (objectDef.name.equals("button_dhjp")) {
                toggleButton.setOn(false);
            }
        } else if(objectDef.name.equals("button_fh")){
        	PulseButton pulseButton = new PulseButton(objectDef.name, this);
            pulseButton.applyDef(objectDef);
            pulseButton.listener = this;
            pulseButton.setFrameDuration(0, 6);
            this.addChild(pulseButton);
        }else{
            AnimatedSprite animatedSprite = new AnimatedSprite(objectDef.name, this);
            animatedSprite.setFrameDuration(0, 6);
            animatedSprite.applyDef(objectDef);
            animatedSprite.makeStatic();
            this.addChild(animatedSprite);
            // jiantouzuoyou1 sprites use action 3 when tagged 5 and action 2 otherwise, each with
            // frame duration 6.
            if (animatedSprite.getName().equals("jiantouzuoyou1")) {
                if (animatedSprite.getTag() == 5) {
                    animatedSprite.setAction(3);
                    animatedSprite.setFrameDuration(3, 6);
                } else {
                    animatedSprite.setAction(2);
                    animatedSprite.setFrameDuration(2, 6);
                }
            }
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Any key starts the closing animation and returns true to mark the event handled.
        this.animateScale(1, 0.1f, 0.1f);
        return true;
    }

    @Override
    public final String[] getSpriteNames() {
        return null;
    }
}
