/*
 * Shows a grid of every toggle except id 0, each cell with the toggle's name and image. On confirm
 * the chosen toggle id goes to one of two places. If the launcher has a scene screen, it is
 * written into the sprite data being edited or selected. Otherwise a toggle shortcut is added. The
 * picker is closed on every path.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.upsidescene.SceneScreen;
import com.miui.home.launcher.upsidescene.data.SpriteData;
import com.miui.home.launcher.upsidescene.data.SpriteType;
import com.miui.launcher.utils.ToggleManagerUtils;

import java.util.List;

public class TogglesSelectView extends IconsSelectView {
    Launcher launcher;

    public TogglesSelectView(Context context, Launcher launcher) {
        super(context, false);
        this.launcher = launcher;

        List<Integer> toggles = ToggleManagerUtils.getAllToggles(launcher);
        // Integer.valueOf makes this remove the value 0, not the item at index 0.
        toggles.remove(Integer.valueOf(0));
        IconsAdapter iconsAdapter = new IconsAdapter(toggles);
        gridView.setAdapter(iconsAdapter);
        gridView.setOnItemClickListener(iconsAdapter);
        onSelectionChanged();
    }

    @Override
    protected final View createItemView(int position, View convertView, Object item) {
        // Items are boxed toggle ids from the list built in the constructor.
        int toggle = (Integer) item;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.free_style_apps_application, null, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.title);
        text.setText(ToggleManagerUtils.getName(toggle));
        // The background is set on every bind, so a recycled view does not keep another cell's
        // checked state.
        setItemBackground((ViewGroup) convertView, gridView.isItemChecked(position));
        text.setCompoundDrawablesWithIntrinsicBounds(0, ToggleManagerUtils.getGeneralImage(toggle), 0, 0);
        convertView.setTag(toggle);
        return convertView;
    }

    @Override
    public final void confirm() {
        Launcher launcher = this.launcher;
        // This needs a current selection, because unboxing a null selectedTag throws.
        int toggle = (Integer) selectedTag;
        if (launcher.hasSceneScreen()) {
            SceneScreen sceneScreen = launcher.getSceneScreen();

            SpriteData spriteData;
            // Sprite data being edited takes priority over the selected sprite. With neither, the
            // picker closes and nothing changes.
            if (sceneScreen.editingSpriteData != null) {
                spriteData = sceneScreen.editingSpriteData;
            } else if (sceneScreen.selectedSprite != null) {
                spriteData = sceneScreen.selectedSprite.getSpriteData();
            } else {
                this.launcher.hideTogglesSelect(false);
                return;
            }

            SpriteType spriteType;
            // Sprite type 7 is cast to SpriteType.ToggleType below. A sprite of another type gets
            // a new type-7 object before its toggle name is set.
            if (spriteData.getSpriteType().typeId == 7) {
                spriteType = spriteData.getSpriteType();
            } else {
                spriteType = SpriteType.create(7);
                spriteData.spriteType = spriteType;
            }
            ((SpriteType.ToggleType) spriteType).toggleInfo.toggleName = ToggleManagerUtils.getToggleStringFromId(toggle);
            // Only the selected sprite's view is refreshed here; data being edited is shown again
            // through the edit bar.
            if (spriteData != sceneScreen.editingSpriteData) {
                sceneScreen.selectedSprite.refresh();
            }
            if (sceneScreen.isInEditMode()) {
                sceneScreen.editBar.update();
            }
        } else {
            launcher.addToggleShortcut(toggle);
        }
        this.launcher.hideTogglesSelect(false);
    }

    @Override
    public final void cancel() {
        // Cancel passes true to hideTogglesSelect, while every confirm path passes false.
        this.launcher.hideTogglesSelect(true);
    }

    @Override
    protected final void onSelectionChanged() {
        this.titleView.setText(R.string.toggle_select_title);
    }
}
