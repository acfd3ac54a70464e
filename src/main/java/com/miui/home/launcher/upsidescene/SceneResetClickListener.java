package com.miui.home.launcher.upsidescene;

import android.content.DialogInterface;

/**
 * The confirm button of the "reset this scene" dialog: puts the scene back as it was loaded.
 */
public final class SceneResetClickListener implements DialogInterface.OnClickListener {
    private final SceneScreen sceneScreen;

    public SceneResetClickListener(SceneScreen sceneScreen) {
        this.sceneScreen = sceneScreen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        sceneScreen.resetScene();
    }
}
