package com.miui.home.launcher.upsidescene.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A free-style home screen: one or more scenes, each a row of freely laid out screens, of which
 * one is shown.
 */
public final class FreeStyle {
    public final List<Scene> scenes = new ArrayList<>();
    public int currentSceneIndex;

    public Scene getCurrentScene() {
        return scenes.isEmpty() ? null : scenes.get(Math.max(0, Math.min(currentSceneIndex, scenes.size() - 1)));
    }

    /**
     * A deep copy, so edits to this style leave the copy as it was.
     */
    public FreeStyle copy() {
        FreeStyle copy = new FreeStyle();
        copy.currentSceneIndex = currentSceneIndex;
        for (Scene scene : scenes) {
            copy.scenes.add(scene.copy());
        }
        return copy;
    }

    /**
     * One scene: its screens from left to right, and the screen shown first (the "home" one).
     */
    public static final class Scene {
        public final List<ScreenData> screens = new ArrayList<>();
        public int homeIndex;

        Scene copy() {
            Scene copy = new Scene();
            copy.homeIndex = homeIndex;
            for (ScreenData screen : screens) {
                copy.screens.add(screen.copy());
            }
            return copy;
        }
    }
}
