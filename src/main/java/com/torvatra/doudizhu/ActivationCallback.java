/*
 * Payment callback for the activation dialog: a finished payment grants 1200 coins, three of every
 * item and the activation flag, saves them all, then closes the dialog; onError and onCancel
 * change nothing and leave the dialog open.
 */
package com.torvatra.doudizhu;

import android.app.Activity;
import android.content.SharedPreferences;

import com.torvatra.callback.PayCallback;
import jjx.game2d.GameEngine;

class ActivationCallback implements PayCallback {
    final ActivationScene owner;

    ActivationCallback(ActivationScene scene) {
        owner = scene;
    }

    @Override
    public void onFinish() {
        GameConfig.coins += 1200;
        SaveData.getInstance();
        SaveData.tutorialShown = true;
        SaveData.getInstance();
        // The flag goes to its own preferences file under the key "TB"; commit writes it
        // synchronously, before the item and gold saves run.
        SharedPreferences mySharedPreferences = GameEngine.getInstance().getActivity().getSharedPreferences("TB", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("TB", SaveData.tutorialShown);
        editor.commit();
        for (int i = 0; i < GameConfig.itemCounts.length; i++) {
            GameConfig.itemCounts[i] += 3;
        }
        SaveData.getInstance();
        SaveData.saveSkills();
        SaveData.getInstance();
        SaveData.saveGold();
        // Tag 1 is the closing animation; when it ends, ActivationScene.onProgress(1) removes the
        // dialog.
        owner.animateScale(1, 0.1f, 0.1f);
    }

    @Override
    public void onError() {

    }

    @Override
    public void onCancel() {

    }
}
