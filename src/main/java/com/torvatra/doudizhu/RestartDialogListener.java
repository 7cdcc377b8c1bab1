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
    public final void onClick(DialogInterface dialogInterface, int n) {
        GameEngine.getInstance().getSceneManager().removeScene(GameEngine.getInstance().getCurrentScene());
        GameEngine.getInstance().setScene(new MainScene().buildScene());
    }
}
