/*
 * Supplies launcher icons from an installed icon pack, and keeps a separate static table of
 * bundled icons for a few known system apps. getIcon looks first in drawableCache, then in the
 * pack's name table, and fetches the named drawable from the pack's resources. For components the
 * pack does not name, it composes a new bitmap from the pack's background, the given default icon,
 * an optional mask and an optional front overlay. loadIconAsync runs the same lookup on the thread
 * of the Handler given to setHandler, which must be called first.
 */
package com.miui.home.launcher.icon;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;

import com.miui.home.R;
import com.miui.home.launcher.ShortcutInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.HashMap;

public final class IconCache {
    private static ComponentName LAUNCHER_COMPONENT = new ComponentName("com.mi.android.globallauncher", "com.miui.home.launcher.Launcher");
    private static ComponentName CALENDAR_COMPONENT = new ComponentName("com.android.calendar", "com.android.calendar.homepage.AllInOneActivity");
    /**
     * Maps an exact component to a bundled drawable resource; only getDefaultIcon reads it.
     */
    private static HashMap<ComponentName, Integer> ICON_RES_MAP = new HashMap<>();
    public IconPack iconPack;
    public Paint paint;
    private Handler handler;
    private final Object lock = new Object();
    /**
     * Keyed by componentName.toString(); holds only drawables found by name in the pack, never
     * composed icons or the calendar icon.
     */
    public HashMap<String, Drawable> drawableCache = new HashMap<>();

    private Scheduler scheduler;

    static {
        ICON_RES_MAP.put(new ComponentName("com.android.camera2", "com.android.camera.CameraLauncher"), R.drawable.icon_camera);
        ICON_RES_MAP.put(new ComponentName("com.android.camera", "com.android.camera.Camera"), R.drawable.icon_camera);
        ICON_RES_MAP.put(new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main"), R.drawable.icon_chrome);
        ICON_RES_MAP.put(new ComponentName("com.miui.gallery", "com.miui.gallery.activity.HomePageActivity"), R.drawable.icon_gallery);
        ICON_RES_MAP.put(new ComponentName("com.google.android.apps.messaging", "com.google.android.apps.messaging.ui.ConversationListActivity"), R.drawable.icon_messenger);
        ICON_RES_MAP.put(new ComponentName("com.android.mms", "com.android.mms.ui.MmsTabActivity"), R.drawable.icon_messenger);
        ICON_RES_MAP.put(new ComponentName("com.android.contacts", "com.android.contacts.activities.TwelveKeyDialer"), R.drawable.icon_phone);
        ICON_RES_MAP.put(new ComponentName("com.google.android.dialer", "com.google.android.dialer.extensions.GoogleDialtactsActivity"), R.drawable.icon_phone);
        ICON_RES_MAP.put(new ComponentName("com.android.contacts", "com.android.contacts.activities.PeopleActivity"), R.drawable.icon_contact);
        ICON_RES_MAP.put(new ComponentName("com.android.contacts", "com.android.contacts.activities.PeopleActivity"), R.drawable.icon_contact);
    }

    /**
     * Returns the icon pack's drawable for the component, or builds one from the pack's background,
     * mask and front bitmaps around {@code defaultDrawable}.
     *
     * @return the icon, or null if none can be provided
     */
    public Drawable getIcon(ComponentName componentName, Drawable defaultDrawable) {
        if (componentName == null) {
            return null;
        }

        if (iconPack == null) {
            Log.i("IconCache", "");
            return null;
        }
        if (drawableCache.get(componentName.toString()) != null) {
            return drawableCache.get(componentName.toString());
        } else {
            String iconDrawableName;
            iconDrawableName = iconPack.iconNames.get(componentName.toString());
            if (iconDrawableName != null) {
                Drawable drawable = null;
                int resId = 0;
                // The calendar icon varies by day: on day 15, with the pack name "cal", it first
                // tries drawable "cal_15", then falls back to "cal" when resId is 0.
                if (CALENDAR_COMPONENT.equals(componentName)) {
                    int day = Calendar.getInstance().get(Calendar.DATE);
                    //日历提供日期点点资源
                    resId = iconPack.resources.getIdentifier(iconDrawableName + "_" + day, "drawable", iconPack.packageName);
                }
                if (resId == 0) {
                    resId = iconPack.resources.getIdentifier(iconDrawableName, "drawable", iconPack.packageName);
                }
                if (resId != 0) {
                    drawable = iconPack.resources.getDrawable(resId);
                    // Not cached for the calendar, so a later day picks up its own resource.
                    if (!CALENDAR_COMPONENT.equals(componentName)) {
                        drawableCache.put(componentName.toString(), drawable);
                    }
                }
                return drawable;
            } else {
                // Composition needs both a default icon and at least one background; only the
                // first background is used.
                if (defaultDrawable == null) {
                    return null;
                }
                if (iconPack.backgrounds.size() == 0) {
                    return null;
                }
                Bitmap finalBitmap = iconPack.backgrounds.get(0);
                int width = finalBitmap.getWidth();
                int height = finalBitmap.getHeight();
                // The output bitmap has the background's size, and the background is drawn into it
                // first.
                finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(finalBitmap);
                canvas.drawBitmap(iconPack.backgrounds.get(0), 0, 0, paint);
                // defaultDrawable must be a BitmapDrawable here, or the cast fails.
                Bitmap bitmap = ((BitmapDrawable) defaultDrawable).getBitmap();
                Rect bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                // The icon is scaled to scale times the background size and centred: a 192 by 192
                // background with scale 0.8 gives a 154 by 154 rect, offset by 19 on each axis.
                // scale must be set here, since the Float is unboxed.
                Rect dstRect = new Rect(0, 0, Math.round(width * iconPack.scale), Math.round(height * iconPack.scale));
                dstRect.offset((width - dstRect.width()) / 2, (height - dstRect.height()) / 2);
                if (iconPack.maskBitmap == null) {
                    canvas.drawBitmap(bitmap, bitmapRect, dstRect, paint);
                } else {
                    // The icon goes onto its own layer so that DST_OUT removes its pixels wherever
                    // the mask is opaque without touching the background; the result is then drawn
                    // over the background.
                    Bitmap contentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas contentCanvas = new Canvas(contentBitmap);
                    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                    Bitmap mask = iconPack.maskBitmap;
                    Rect maskRect = new Rect(0, 0, mask.getWidth(), mask.getHeight());
                    Rect rect = new Rect(0, 0, width, height);
                    contentCanvas.drawBitmap(bitmap, bitmapRect, dstRect, paint);
                    contentCanvas.drawBitmap(mask, maskRect, rect, mPaint);
                    canvas.drawBitmap(contentBitmap, 0, 0, paint);
                    mPaint.setXfermode(null);
                }
                if (iconPack.frontBitmap != null) {
                    Bitmap frontBitmap = iconPack.frontBitmap;
                    // A front overlay larger than the icon rect in either dimension is scaled into
                    // that rect; a smaller one is drawn unscaled at the top-left corner.
                    if (frontBitmap.getWidth() > dstRect.width() || frontBitmap.getHeight() > dstRect.height()) {
                        Rect frontBitmapRect = new Rect(0, 0, frontBitmap.getWidth(), frontBitmap.getHeight());
                        canvas.drawBitmap(frontBitmap, frontBitmapRect, dstRect, paint);
                    } else {
                        canvas.drawBitmap(frontBitmap, 0, 0, paint);
                    }
                }
                // Composed icons are not cached, so they are rebuilt on every call.
                return new BitmapDrawable(finalBitmap);
            }
        }
    }

    public Observable<Drawable> loadIconAsync(ComponentName apkComponentName) {
        // setHandler must have run first; otherwise scheduler is null and this throws.
        if (scheduler == null) {
            throw new RuntimeException(" icon load handler not defined");
        } else {
            return Observable.<Drawable>create(emitter -> {
                emitIcon(apkComponentName, emitter);
            }).subscribeOn(scheduler);
        }
    }

    private void emitIcon(ComponentName apkComponentName, ObservableEmitter<Drawable> emitter) {
        // No default icon is passed, so only icons the pack names are emitted; otherwise the
        // observable completes without a value.
        Drawable icon = getIcon(apkComponentName, null);
        if (icon != null) {
            emitter.onNext(icon);
        }
        emitter.onComplete();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
        // The scheduler's executor posts each task to handler, so subscription work runs on that
        // handler's thread.
        scheduler = Schedulers.from(this::postToHandler);
    }

    private void postToHandler(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Independent of the icon pack: returns a bundled drawable when the component exactly matches
     * an entry in ICON_RES_MAP; otherwise, or when info or its componentName is null, returns
     * null.
     */
    public static Drawable getDefaultIcon(Context context, ShortcutInfo info) {
        if (info != null) {
            ComponentName componentName = info.componentName;
            if (componentName != null) {
                if (ICON_RES_MAP.containsKey(componentName)) {
                    return context.getResources().getDrawable(ICON_RES_MAP.get(componentName));
                }
            }
        }
        return null;
    }


}
