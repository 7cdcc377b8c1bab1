/*
 * Any dialog button, whatever which is, leaves the current stage for a new main scene.
 */
package com.torvatra.doudizhu;

import android.content.DialogInterface;

import jjx.game2d.GameEngine;

final class RestartDialogListener
implements DialogInterface.OnClickListener {
    final TableScene scene;

    RestartDialogListener(TableScene tableScene) {
        this.scene = tableScene;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The old stage is released before setStage is called, while getStage still returns it.
        GameEngine.getInstance().getStage().release(GameEngine.getInstance().getGL());
        GameEngine.getInstance().setStage(new MainScene().buildScene());
    }
}
