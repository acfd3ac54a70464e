package com.miui.home.launcher.upsidescene;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.upsidescene.data.SpriteData;
import com.miui.home.launcher.upsidescene.data.SpriteType;
import com.miui.launcher.utils.ToggleManagerUtils;

/**
 * Runs a sprite's action when it is tapped and keeps its look in step with its state: "normal",
 * or "on"/"off" for a toggle, each with a "_pressed" picture. A tap first shows the "clicked"
 * state and runs the action once its animation has played.
 */
public final class SpriteActionHandler {
    private final Context context;
    private final SpriteData spriteData;
    private final View view;
    private final SceneScreen sceneScreen;
    private final StateChangeListener listener;
    /**
     * A toggle changes after its request is handled, so the rest state is shown again then.
     */
    private final ToggleManagerUtils.MiuiToggleChangedListener toggleListener;

    /**
     * Told the names of the state pictures to show; returns how long the new state's animation
     * runs, in ms (0 for a still picture).
     */
    public interface StateChangeListener {
        int onStateChanged(String name, String pressedName);
    }

    public SpriteActionHandler(Context context, SpriteData spriteData, View view, SceneScreen sceneScreen, StateChangeListener listener) {
        this.context = context;
        this.spriteData = spriteData;
        this.view = view;
        this.sceneScreen = sceneScreen;
        this.listener = listener;
        this.toggleListener = toggleId -> view.post(this::showRestState);
        showRestState();
        if (spriteData.getSpriteType().typeId == SpriteType.TYPE_TOGGLE) {
            ToggleManagerUtils.addToggleListener(context, toggleListener);
        }
    }

    public final void performAction() {
        int duration = listener.onStateChanged("clicked", null);
        view.postDelayed(this::runAction, duration);
    }

    private void runAction() {
        Launcher launcher = sceneScreen.getLauncher();
        SpriteType type = spriteData.getSpriteType();
        try {
            switch (type.typeId) {
                case SpriteType.TYPE_APP:
                    SpriteType.AppType app = (SpriteType.AppType) type;
                    if (app.component != null) {
                        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                                .setComponent(app.component).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    break;
                case SpriteType.TYPE_EXIT:
                    if (launcher != null) {
                        launcher.dismissSceneScreen();
                    }
                    break;
                case SpriteType.TYPE_DRAWER:
                    if (launcher != null) {
                        launcher.showAllApps(true, false);
                    }
                    break;
                case SpriteType.TYPE_TOGGLE:
                    String name = ((SpriteType.ToggleType) type).toggleInfo.toggleName;
                    if (name != null) {
                        // The same request a toggle shortcut on the home screen sends.
                        Intent intent = new Intent("com.miui.action.TOGGLE_SHURTCUT")
                                .putExtra("ToggleId", ToggleManagerUtils.getToggleIdFromString(name))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.e("SpriteActionHandler", "sprite action failed", e);
        }
        showRestState();
    }

    private void showRestState() {
        String state = "normal";
        SpriteType type = spriteData.getSpriteType();
        if (type.typeId == SpriteType.TYPE_TOGGLE) {
            String name = ((SpriteType.ToggleType) type).toggleInfo.toggleName;
            if (name != null) {
                state = ToggleManagerUtils.getStatus(ToggleManagerUtils.getToggleIdFromString(name)) ? "on" : "off";
            }
        }
        listener.onStateChanged(state, state + "_pressed");
    }
}
