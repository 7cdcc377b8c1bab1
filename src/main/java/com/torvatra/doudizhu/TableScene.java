/*
 * Modal end-of-round settlement dialog placed over the DoudizhuScene table. The constructor builds
 * the result rows from the three players' static round state. It also updates the win streak for
 * the current exchangeMode, pays any box reward, stores the streaks and refreshes the table's coin
 * and streak meters. The continue button or any key then opens the activation dialog, closes the
 * settlement when the player has enough coins for the next entry, or offers a coin pack. Closing
 * ends animation 1, after which onProgress(1) detaches the dialog and schedules RestartTimerTask.
 */
package com.torvatra.doudizhu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import java.util.Timer;

import jjx.game.commn.DigitSprite;
import jjx.game.commn.ImageSprite;
import jjx.game.commn.AnimatedSprite;
import jjx.game.commn.TextPainter;
import jjx.game.commn.RandomUtil;
import jjx.game.event.ClickListener;
import jjx.game.event.Command;
import jjx.game.event.IntListener;
import jjx.game.scene.AssetLoader;
import jjx.game.scene.BaseMapScene;
import jjx.game.scene.LoadEvent;
import jjx.game.scene.ObjectDef;
import jjx.game.widget.PulseButton;
import jjx.game2d.Display;
import jjx.game2d.GameEngine;
import jjx.game2d.TextSprite;
import jjx.game2d.Texture;
import jjx.game2d.Widget;

// 本局结算界面
public final class TableScene extends BaseMapScene implements IntListener, ClickListener {

    /**
     * The table whose beanMeter and winStreakMeter are updated by this dialog and by
     * BuyGiftCallback.
     */
    public DoudizhuScene table;
    public TableScene(DoudizhuScene table, String mapName) {
        AssetLoader.loadMap(mapName, this);
        this.table = table;

        setModal(true);
        prepare();
        setPosition(Display.width / 2f, Display.height / 2f);
        setScaleX(0.1f);
        setScaleY(0.1f);
        animateScale(0, 1f, 0.1f);
        // Role labels sit at x 411 on the middle (right player) and bottom (left player) rows; the
        // top row for myPlayer gets no role label.
        rightRoleLabel = new TextSprite(new TextPainter(25));
        rightRoleLabel.setText(DoudizhuScene.rightPlayer.isLandlord ? "地主" : "农民");
        rightRoleLabel.setX(411f);
        rightRoleLabel.setY(320f);

        leftRoleLabel = new TextSprite(new TextPainter(25));
        leftRoleLabel.setText(DoudizhuScene.leftPlayer.isLandlord ? "地主" : "农民");
        leftRoleLabel.setX(411f);
        leftRoleLabel.setY(378f);
        addChild(rightRoleLabel);
        addChild(leftRoleLabel);
        //sign and score
        topSignSprite = new ImageSprite("", Textures.numbers);
        topSignSprite.setX(549f);
        topSignSprite.setY(139f);
        // Textures.numbers is cut into 26-pixel cells; cell 10 (offset 260) is chosen when the
        // player won and cell 11 (offset 286) otherwise, each 26 by 30.
        topSignSprite.setTexRegion(
                (DoudizhuScene.myPlayer.won ? 10 : 11)
                        * 26, 26, 30);
        addChild(topSignSprite);
        middleSignSprite = new ImageSprite("", Textures.numbers);
        middleSignSprite.setX(544f);
        middleSignSprite.setY(315f);
        middleSignSprite.setTexRegion(
                (DoudizhuScene.rightPlayer.won ? 10 : 11)
                        * 26, 26, 30);
        addChild(middleSignSprite);
        bottomSignSprite = new ImageSprite("", Textures.numbers);
        bottomSignSprite.setX(544f);
        bottomSignSprite.setY(373f);
        bottomSignSprite.setTexRegion(
                (DoudizhuScene.leftPlayer.won ? 10 : 11)
                        * 26, 26, 30);
        addChild(bottomSignSprite);

        topScoreText = new DigitSprite(Textures.numbers, 26, 30, 0);
        // Digits show only the magnitude, because the sign cell beside them is chosen separately;
        // a goldChange of -300 is drawn as 300.
        topScoreText.setValue(Math
                .abs(DoudizhuScene.myPlayer.goldChange));
        topScoreText.setX(585f);
        topScoreText.setSpacing(-10);
        topScoreText.setY(139f);
        addChild(topScoreText);

        middleScoreText = new DigitSprite(Textures.numbers, 26, 30, 0);
        middleScoreText.setValue(Math
                .abs(DoudizhuScene.rightPlayer.goldChange));
        middleScoreText.setX(580f);
        middleScoreText.setSpacing(-10);
        middleScoreText.setY(315f);
        addChild(middleScoreText);

        bottomScoreText = new DigitSprite(Textures.numbers, 26, 30, 0);
        bottomScoreText.setValue(Math
                .abs(DoudizhuScene.leftPlayer.goldChange));
        bottomScoreText.setSpacing(-10);
        bottomScoreText.setX(580f);
        bottomScoreText.setY(373f);
        addChild(bottomScoreText);
        setAnimationListener(this);
        prepare();

        //胜利才加次数
        if (DoudizhuScene.myPlayer.won) {
            // Streaks are kept per exchangeMode, so only the current mode's count moves.
            GameConfig.streakCounts[GameConfig.exchangeMode]++;
            // Example: with a threshold of 3 and a count of 2, this win makes the count 3, so it
            // resets to 0 and the reward is paid.
            if (GameConfig.streakCounts[GameConfig.exchangeMode] >= GameConfig.boxThresholds[GameConfig.exchangeMode]) {
                GameConfig.streakCounts[GameConfig.exchangeMode] = 0;
                // Modes 0 to 2 pay coins, mode 3 pays coins plus two of one randomly chosen item,
                // and any higher mode pays tickets instead.
                if (GameConfig.exchangeMode < 3) {
                    GameConfig.coins += GameConfig.boxRewards[GameConfig.exchangeMode];
                } else if (GameConfig.exchangeMode == 3) {
                    GameConfig.coins += GameConfig.boxRewards[GameConfig.exchangeMode];
                    int r = RandomUtil.randomInt(0, GameConfig.itemCounts.length - 1);
                    GameConfig.itemCounts[r] += 2;
                } else {
                    GameConfig.tickets += GameConfig.boxRewards[GameConfig.exchangeMode];
                }
                // These saves run only when a reward was paid; the streaks themselves are stored
                // below after every round.
                SaveData.saveSkills();
                SaveData.saveGold();
            }
        } else {
            GameConfig.showToast("本局任务失败，任务下局重新开始");
            // A loss resets the current mode's streak to 0 without paying anything.
            GameConfig.streakCounts[GameConfig.exchangeMode] = 0;
        }
                // Saved after every round: the next table reads these keys back.
                SharedPreferences mySharedPreferences = GameEngine
                        .getInstance().getActivity()
                        .getSharedPreferences("tasknum", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = mySharedPreferences
                        .edit();
                // Every mode's count is written, under "lianSNum" followed by the mode index.
                for (int i = 0; i < GameConfig.streakCounts.length; i++) {
                    editor.putInt("lianSNum" + i,
                            GameConfig.streakCounts[i]);
                }
                editor.commit();
        // The coins are shown after the streak reward is paid.
        table.beanMeter.setValueAligned(GameConfig.coins, 0);
        // This is set after the reward and reset above, so the meter shows 0 right after a box is
        // paid.
        table.winStreakMeter.setValue(GameConfig.streakCounts[GameConfig.exchangeMode]);

        SaveData.getInstance();
        SaveData.loadRound();
        new Timer().schedule(new TableDelayTask(this), 200);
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
            // The dialog is already gone when RestartTimerTask runs 500 ms later.
            new Timer().schedule(new RestartTimerTask(this), 500);
        }
    }

    @Override
    public void onCommand(Command command) {
        SoundManager.getInstance().playEffect(SoundManager.keySound, 1);
        if (command.getCommand().equals("button_jixuyxz")) {
            SaveData.getInstance();
            SaveData.loadRound();
            SaveData.getInstance();
            // From round 3 on, the activation flag is checked first; earlier rounds go straight to
            // the coin check below.
            if (SaveData.roundNumber >= 3) {
                SaveData.getInstance();
                SaveData.loadTutorial();
                SaveData.getInstance();
                if (!SaveData.tutorialShown) {
                    // Passing this makes the activation dialog treat its parent as the table, so
                    // closing it leads to the lobby through ActivationTask.
                    addChild((Widget) new ActivationScene(this));
                } else {
                    // prizePairs holds two values per mode, and the even-indexed one is the entry
                    // cost; for exchangeMode 1 this reads prizePairs[2].
                    if (GameConfig.coins >= GameConfig.prizePairs[GameConfig.exchangeMode * 2]) {
                        // With enough coins, closing starts the restart path through
                        // onProgress(1).
                        animateScale(1, 0.1f, 0.1f);
                    } else {
                        AlertDialog.Builder dlg2 = new AlertDialog.Builder(GameEngine.getInstance().getActivity());
                        dlg2.setTitle("双倍礼包");
                        dlg2.setMessage("你的欢乐豆不够，支付8元购买双倍欢乐豆礼包800欢乐豆再送800!");
                        // Buying goes through BuyGiftListener; cancelling goes to
                        // RestartDialogListener.
                        dlg2.setPositiveButton("购买", new BuyGiftListener(this));
                        dlg2.setNegativeButton("取消", new RestartDialogListener(this));
                        dlg2.show();
                    }
                }
            } else {
                if (GameConfig.coins >= GameConfig.prizePairs[GameConfig.exchangeMode * 2]) {
                    animateScale(1, 0.1f, 0.1f);
                } else {
                    // Before round 3, a shortfall shows the in-game ConfirmDialog instead of the
                    // system AlertDialog.
                    String tp = "需要" + GameConfig.prizePairs[GameConfig.exchangeMode * 2] + "欢乐豆才能进入游戏,你的欢乐豆不够!支付8元购买双倍欢乐豆礼包800欢乐豆再送800!";
                    ConfirmDialog.getInstance().showDialog(this,
                            "tishimap", tp, 3, new GiftPurchaseCallback(this));
                }
            }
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
        // Map objects named with "button_" become PulseButtons that report to onCommand; the rest
        // become static sprites.
        if (def.name.contains("button_")) {
            PulseButton btn = new PulseButton(def.name, this);
            btn.applyDef(def);
            btn.listener = this;
            addChild(btn);
        } else {
            AnimatedSprite sprite = new AnimatedSprite(def.name, this);
            sprite.setFrameDuration(0, 6);
            sprite.applyDef(def);
            sprite.makeStatic();
            addChild(sprite);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key continues as the continue button does, through its round and coin checks.
        onCommand((Command) findChild("button_jixuyxz"));
        return true;
    }

    /**
     * For both the sign and score sprites, the rows run top to bottom as myPlayer, rightPlayer,
     * leftPlayer.
     */
    public ImageSprite topSignSprite;
    public ImageSprite middleSignSprite;
    public ImageSprite bottomSignSprite;
    public DigitSprite topScoreText;
    public DigitSprite middleScoreText;
    public DigitSprite bottomScoreText;
    public TextSprite rightRoleLabel;
    public TextSprite leftRoleLabel;
}
