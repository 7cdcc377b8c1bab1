/*
 * Builds the room selection screen and routes its button clicks. buildScene restores saved
 * progress and settings, then loads the room map through BaseMapScene, which calls back onLayer
 * and onSprite to fill contentLayer, and then adds the coin and ticket counters. onCommand
 * dispatches on the clicked button name to popups, dialogs, payment or scene changes. Room buttons
 * set GameConfig.exchangeMode and go through advanceRound, whose tutorial, VIP and round checks
 * decide whether startRound fills GameConfig and swaps the stage to the card game scene. Most
 * state lives in static GameConfig and SaveData fields shared with other screens.
 */
package com.torvatra.doudizhu;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import java.util.Timer;

import jjx.game.commn.DigitSprite;
import jjx.game.commn.ImageSprite;
import jjx.game.commn.AnimatedSprite;
import jjx.game.event.ClickListener;
import jjx.game.event.Command;
import jjx.game.scene.AssetLoader;
import jjx.game.scene.BaseMapScene;
import jjx.game.scene.LoadEvent;
import jjx.game.scene.ObjectDef;
import jjx.game.widget.DragSlider;
import jjx.game.widget.PulseButton;
import jjx.game2d.GameEngine;
import jjx.game2d.Renderable;
import jjx.game2d.Scene;
import jjx.game2d.Stage;
import jjx.game2d.Texture;

public final class MainScene extends BaseMapScene implements ClickListener {
   /**
    * Receives every map layer and sprite built from the room map, so it must exist before
    * AssetLoader.loadMap runs.
    */
   public Scene contentLayer;
   public Scene backgroundLayer;
   /**
    * Static so payment callbacks can refresh the coin counter; buildScene replaces it each time it
    * runs.
    */
   public static DigitSprite coinsDisplay;
   public static DigitSprite ticketsDisplay;

   /**
    * prizePairs holds two ints per mode. Index mode*2 is the minimum coins needed to enter, and
    * mode*2+1 is the baseStake copied into GameConfig. For mode 2, entry needs prizePairs[4] coins and
    * the baseStake is prizePairs[5].
    */
   private static void startRound() {
      if(GameConfig.coins >= GameConfig.prizePairs[GameConfig.exchangeMode * 2]) {
         GameConfig.roundMode = GameConfig.exchangeMode;
         GameConfig.baseStake = GameConfig.prizePairs[GameConfig.exchangeMode * 2 + 1];
         GameConfig.leftOpponentCoins = GameConfig.coinTiers[GameConfig.exchangeMode];
         // The right opponent takes the next mode's tier, wrapping to 0 after the last pair: with
         // ten prizePairs entries the last mode is 4, so mode 4 pairs with tier 0.
         int nextMode = GameConfig.exchangeMode == GameConfig.prizePairs.length / 2 - 1?0:GameConfig.exchangeMode + 1;
         GameConfig.rightOpponentCoins = GameConfig.coinTiers[nextMode];
         // The old stage's GL resources are freed before the new stage replaces it.
         GameEngine.getInstance().getStage().release(GameEngine.getInstance().getGL());
         GameEngine.getInstance().setStage(new DoudizhuScene().createScene());
      } else {
         GameConfig.showToast("金币不够！");
      }

   }

   private void showExitPopup() {
      MenuPopup popup = new MenuPopup(new ExitPayCallback(this));
      this.addChild(popup);
   }

   @Override
   public final void onLayer(LoadEvent layer) {
      // loadMapData fills layerImages under the same image name before it dispatches any object,
      // so the lookup finds the texture.
      Texture texture = (Texture)this.layerImages.get(layer.imageName);
      ImageSprite sprite = new ImageSprite(layer.imageName, texture);
      sprite.applyDef(layer);
      // A flip value of 1 mirrors the layer horizontally.
      if(layer.flip == 1) {
         sprite.setScaleX(-1.0F);
      }

      this.contentLayer.addChild(sprite);
   }

   @Override
   public final void onSprite(ObjectDef def) {
      // Any object whose name contains button_ becomes a PulseButton reporting to this scene;
      // every other object becomes a plain animated sprite.
      if(def.name.contains("button_")) {
         PulseButton button = new PulseButton(def.name, this);
         button.applyDef(def);
         button.listener = this;
         button.setFrameDuration(0, 3);
         this.contentLayer.addChild(button);
         // The special gift button is hidden once the daily gift is done, which relies on
         // buildScene loading the daily flag before the map.
         if(button.getName().equals("button_tehuilibx") && SaveData.getInstance().dailyDone) {
            button.setVisible(false);
         }
      } else {
         AnimatedSprite sprite = new AnimatedSprite(def.name, this);
         sprite.applyDef(def);
         this.contentLayer.addChild(sprite);
         sprite.setFrameDuration(0, 3);
      }

   }

   @Override
   public final String[] getSpriteNames() {
      // Null means no extra sprite files, so loadMapData adds none to the map's list.
      return null;
   }

   @Override
   public final void onCommand(Command command) {
      System.out.println("e.getCommand()==" + command.getCommand());
      SoundManager.getInstance().playEffect(SoundManager.keySound, 1);
      // Room buttons match by substring, so any name containing button_roomid lands here; the
      // chosen mode is the tag of the DragSlider passed as command data.
      if(command.getCommand().contains("button_roomid")) {
         SaveData.loadRound();
         // At round 3 nothing happens until the tutorial flag is set; after that, as in other
         // rounds, mode 5 needs an active VIP and other modes need a non-negative itemSlots entry
         // loaded by loadOpen.
         if(SaveData.roundNumber == 3) {
            SaveData.getInstance();
            SaveData.loadTutorial();
            if(SaveData.tutorialShown) {
               GameConfig.exchangeMode = ((DragSlider)command.getData()).getTag();
               if(GameConfig.exchangeMode == 5) {
                  SaveData.getInstance().loadVip();
                  if(SaveData.getInstance().vipActive) {
                     this.advanceRound();
                  }
               } else {
                  SaveData.getInstance();
                  SaveData.loadOpen();
                  if(GameConfig.itemSlots[GameConfig.exchangeMode] >= 0) {
                     this.advanceRound();
                  }
               }
            }
         } else {
            GameConfig.exchangeMode = ((DragSlider)command.getData()).getTag();
            if(GameConfig.exchangeMode == 5) {
               SaveData.getInstance().loadVip();
               if(SaveData.getInstance().vipActive) {
                  this.advanceRound();
               }
            } else {
               SaveData.getInstance();
               SaveData.loadOpen();
               if(GameConfig.itemSlots[GameConfig.exchangeMode] >= 0) {
                  this.advanceRound();
               } else {
                  switch(GameConfig.exchangeMode) {
                  default:
                     break;
                  }
               }
            }
         }
      } else if(command.getCommand().contains("button_suo")) {
         // A locked room only records its mode without entering.
         GameConfig.exchangeMode = ((DragSlider)command.getData()).getTag();
      } else if(command.getCommand().equals("button_dh")) {
         this.addChild(new ExchangeScene(this));
      } else if(command.getCommand().equals("button_VIP")) {
         ConfirmDialog.getInstance().showDialog(this, "tishimap", "你好！你是尊贵的VIP，我们竭诚为你服务，请放心游戏！", 2, new VipNoticeCallback(this));
      } else if(command.getCommand().contains("button_chzhi")) {
         (new AlertDialog.Builder(GameEngine.getInstance().getActivity())).setTitle("1000欢乐豆200").setMessage("支付10元购买双倍欢乐豆礼包1000欢乐豆再送200!").setPositiveButton("购买", new BuyConfirmListener(this)).setNegativeButton("取消", new CancelClickListener(this)).show();
      } else if(command.getCommand().equals("button_jia")) {
         this.addChild(new GiftDialogScreen(this));
      } else if(command.getCommand().equals("button_bb")) {
         this.addChild(new BagPopup());
      } else if(command.getCommand().equals("button_huiz")) {
         // A VIP member gets a notice whose confirm enters mode 4; anyone else sees the VIP offer
         // popup.
         if(SaveData.getInstance().vipActive) {
            ConfirmDialog.getInstance().showDialog(this, "tishimap", "你已经是vip贵族，请体验vip特权！", 2, new VipCallback(this));
         } else {
            this.addChild((Renderable)(new VipPopup(this)));
         }
      } else if(command.getCommand().equals("button_tehuilibx")) {
         // The daily flag is reloaded from storage before the check instead of reusing the value
         // read in buildScene.
         SaveData.getInstance().loadDaily();
         if(SaveData.getInstance().dailyDone) {
            GameConfig.showToast("礼包已领取！");
         } else {
            this.addChild(new NewbieScreen(this));
         }
      } else if(command.getCommand().equals("button_fanhui")) {
         GameEngine.getInstance().getStage().release(GameEngine.getInstance().getGL());
         GameEngine.getInstance().setStage(new MenuScene().createScene());
      } else if(command.getCommand().equals("button_shangc")) {
         this.addChild(new ShopScene());
      } else if(command.getCommand().equals("button_rwu")) {
         this.addChild(new TaskScreen());
      } else if(command.getCommand().equals("button_chouj")) {
         this.addChild(new LotteryPopup(this));
      } else if(command.getCommand().equals("button_lip")) {
         this.addChild(new ExchangeScreen());
      } else if(command.getCommand().equals("button_cj")) {
         this.addChild(new TaskScreen());
      } else if(command.getCommand().equals("button_fhui1")) {
         this.showExitPopup();
      } else if(command.getCommand().equals("button_meirilib")) {
         // The notice shows only for a claimed daily gift; otherwise this button does nothing
         // here.
         SaveData.getInstance().loadDaily();
         if(SaveData.getInstance().dailyDone) {
            ConfirmDialog.getInstance().showDialog(this, "tishimap", "今天已领取完毕，请明天再来领取！", 2, new DailyGiftCallback(this));
         }
      }

   }

   @Override
   public final boolean onKeyDown(int keyCode, KeyEvent event) {
      // Every key opens the exit popup, and the method returns false whatever the key.
      this.showExitPopup();
      return false;
   }

   /**
    * Order matters: saved flags and coins load first because onSprite and the counters read them;
    * contentLayer must exist before loadMap dispatches objects into it; and the stage is sized
    * only after loadMap, since loadMapData sets mapWidth and mapHeight.
    */
   public final Stage buildScene() {
      SaveData.getInstance().loadVip();
      SaveData.getInstance().loadDaily();
      SaveData.getInstance();
      SaveData.loadOpen();
      SaveData.loadGold();
      SaveData.loadSkills();
      // Each weightTable cell is overridden from the nv preferences under the key nv plus row plus
      // column, so row 1, column 2 reads nv12, keeping the built-in value when the key is absent.
      SharedPreferences prefs = GameEngine.getInstance().getActivity().getSharedPreferences("nv", 0);

      for(int row = 0; row < GameConfig.weightTable.length; ++row) {
         for(int col = 0; col < GameConfig.weightTable[row].length; ++col) {
            GameConfig.weightTable[row][col] = prefs.getInt("nv" + row + col, GameConfig.weightTable[row][col]);
         }
      }

      Textures.loadTextures();
      this.contentLayer = new Scene();
      this.backgroundLayer = new Scene();
      this.addChild(this.backgroundLayer);
      this.addChild(this.contentLayer);
      RoomSelector selector = new RoomSelector(this);
      selector.setActive(true);
      this.addChild(selector);
      this.contentLayer.setActive(true);
      this.prepare();
      AssetLoader.loadMap("room", this);
      Stage stage = new Stage();
      stage.setSize(this.mapWidth, this.mapHeight);
      stage.addScene(this);
      coinsDisplay = new DigitSprite(Textures.shuzi6Image, 23, 26, 0);
      coinsDisplay.setValue(GameConfig.coins);
      coinsDisplay.setX(60.0F);
      coinsDisplay.setY(15.0F);
      coinsDisplay.setSpacing(-10);
      this.addChild(coinsDisplay);
      ticketsDisplay = new DigitSprite(Textures.shuzi6Image, 23, 26, 0);
      ticketsDisplay.setValue(GameConfig.tickets);
      ticketsDisplay.setX(850.0F);
      ticketsDisplay.setY(502.0F);
      ticketsDisplay.setSpacing(-10);
      this.addChild(ticketsDisplay);
      // The newbie gift screen opens 100 ms later on a Timer thread, and only while
      // GameConfig.dailyChecked is false and the daily gift isn't done.
      if(!GameConfig.dailyChecked && !SaveData.getInstance().dailyDone) {
         Timer timer = new Timer();
         timer.schedule(new NewbieTimerTask(this, timer), 100L);
      }

      return stage;
   }

   /**
    * From round 3 on, a missing tutorial flag opens ActivationScene, modes below 3 start at once
    * and higher modes need VIP; before round 3 only the VIP check for modes 3 and up applies.
    * Example: round 1, mode 4, no VIP shows VipPopup; round 1, mode 2 starts directly. Too few
    * coins is caught inside startRound, which only shows a toast.
    */
   public final void advanceRound() {
      SaveData.getInstance();
      SaveData.loadTutorial();
      SaveData.getInstance();
      SaveData.loadRound();
      SaveData.getInstance();
      if(SaveData.roundNumber >= 3) {
         SaveData.getInstance();
         if(!SaveData.tutorialShown) {
            this.addChild((Renderable)(new ActivationScene(this)));
            return;
         }

         if(GameConfig.exchangeMode < 3) {
            startRound();
            return;
         }

         SaveData.getInstance().loadVip();
         if(!SaveData.getInstance().vipActive) {
            this.addChild((Renderable)(new VipPopup(this)));
            return;
         }
      } else if(GameConfig.exchangeMode >= 3) {
         SaveData.getInstance().loadVip();
         if(!SaveData.getInstance().vipActive) {
            this.addChild((Renderable)(new VipPopup(this)));
            return;
         }
      }

      startRound();
   }
}
