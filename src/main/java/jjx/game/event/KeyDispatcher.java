/*
 * Routes a key press to a single screen. It walks the stage's scenes from the top down and, inside
 * each visible scene, searches the children depth-first from the last-drawn one. The first visible
 * BaseMapScene found gets the key. The whole walk holds the EngineLock class lock, the same lock
 * GameEngine takes for frames and touches, so the tree cannot change while the search runs. A
 * screen that ignores a key still stops it from reaching the screens below.
 */
package jjx.game.event;

import android.view.KeyEvent;

import java.util.ArrayList;

import jjx.game.scene.BaseMapScene;
import jjx.game2d.EngineLock;
import jjx.game2d.GameEngine;
import jjx.game2d.Scene;
import jjx.game2d.Stage;

/**
 * Passes a key to the top-most open screen: the map screen or popup (a BaseMapScene) drawn last
 * among the visible ones. Plain layers in between are looked through, not given the key.
 */
public final class KeyDispatcher {
   private static final KeyDispatcher instance = new KeyDispatcher();

   public static KeyDispatcher getInstance() {
      return instance;
   }

   /** Holds the engine lock, as touches do. Returns what the screen's onKeyDown returned. */
   public boolean dispatchKey(int keyCode, KeyEvent event) {
      synchronized (EngineLock.class) {
         Stage stage = GameEngine.getInstance().getStage();
         if (stage == null) {
            return false;
         }
         Scene[] scenes = stage.getScenes();
         // The first visible scene that holds a screen ends the search. Its onKeyDown result is
         // returned even when false, so lower scenes never see that key.
         for (int i = scenes.length - 1; i >= 0; i--) {
            Scene screen = scenes[i].isVisible() ? topScreen(scenes[i]) : null;
            if (screen != null) {
               return screen.onKeyDown(keyCode, event);
            }
         }
         return false;
      }
   }

   /** The last-drawn visible screen in the subtree of a visible scene, or null. */
   private static Scene topScreen(Scene scene) {
      ArrayList children = scene.getChildren();
      Object[] all;
      // The child list is copied under its own lock, as Widget does, and the copy is walked.
      synchronized (children) {
         all = children.toArray();
      }
      for (int i = all.length - 1; i >= 0; i--) {
         if (all[i] instanceof Scene && ((Scene) all[i]).isVisible()) {
            Scene found = topScreen((Scene) all[i]);
            if (found != null) {
               return found;
            }
         }
      }
      // Children are searched before the scene itself, so a visible BaseMapScene popup inside a
      // map scene takes the key before its parent.
      return scene instanceof BaseMapScene ? scene : null;
   }
}
