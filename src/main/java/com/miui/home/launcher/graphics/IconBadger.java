package com.miui.home.launcher.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Process;

import com.miui.home.launcher.AppDataStorage;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.util.BitmapUtils;
import com.miui.home.launcher.util.ComponentKey;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * What the launcher reads off and adds to app icons: the profile badge of a work app, and the
 * color of an icon, by which the drawer filters apps.
 */
public final class IconBadger {
    /**
     * Color types of icons: 0 no clear color, then red, yellow, green, blue, purple and black.
     */
    private static final int NONE = 0, RED = 1, YELLOW = 2, GREEN = 3, BLUE = 4, PURPLE = 5, BLACK = 6;

    private IconBadger() {
    }

    /**
     * Puts the profile badge on the icon of an item of another user (a work profile).
     */
    public static void applyBadge(ShortcutInfo info) {
        Drawable icon = info.getIcon();
        if (icon != null && info.getUser() != null && !Process.myUserHandle().equals(info.getUser())) {
            info.setIcon(MainApplication.getInstance().getPackageManager().getUserBadgedIcon(icon, info.getUser()));
        }
    }

    /**
     * Works out the color type of each app's icon off the main thread, keeps it in the app data
     * ("icon_color_type"), and emits on the main thread the set of types found, always with 0
     * (the "all colors" choice).
     */
    public static Observable<TreeSet<Integer>> extractColors(List<AppInfo> apps) {
        List<AppInfo> snapshot = new ArrayList<>(apps);
        return Observable.fromCallable(() -> {
            TreeSet<Integer> types = new TreeSet<>();
            types.add(NONE);
            for (AppInfo app : snapshot) {
                Bitmap bitmap = BitmapUtils.drawableToBitmap(app.getIcon(MainApplication.getInstance()));
                if (bitmap != null && app.getPackageName() != null) {
                    int type = colorTypeOf(bitmap);
                    AppDataStorage.INSTANCE.updateValue(new ComponentKey(app.getPackageName(), app.getUser()), "icon_color_type", type);
                    types.add(type);
                }
            }
            return types;
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The color type of the average of the icon's opaque pixels, sampled on a 16x16 grid.
     */
    private static int colorTypeOf(Bitmap bitmap) {
        long red = 0, green = 0, blue = 0, count = 0;
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                int pixel = bitmap.getPixel(i * bitmap.getWidth() / 16, j * bitmap.getHeight() / 16);
                if (Color.alpha(pixel) > 128) {
                    red += Color.red(pixel);
                    green += Color.green(pixel);
                    blue += Color.blue(pixel);
                    count++;
                }
            }
        }
        if (count == 0) {
            return NONE;
        }
        float[] hsv = new float[3];
        Color.RGBToHSV((int) (red / count), (int) (green / count), (int) (blue / count), hsv);
        if (hsv[2] < 0.25f) {
            return BLACK;
        }
        if (hsv[1] < 0.2f) {
            return NONE;
        }
        float hue = hsv[0];
        if (hue < 20 || hue >= 330) {
            return RED;
        }
        if (hue < 70) {
            return YELLOW;
        }
        if (hue < 170) {
            return GREEN;
        }
        return hue < 260 ? BLUE : PURPLE;
    }
}
