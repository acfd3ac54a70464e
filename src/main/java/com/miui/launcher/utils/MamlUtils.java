/*
 * Wraps MIUI MAML (miui.maml) classes in static helpers, so callers can hold roots, contexts,
 * views and drawables as plain Object, View or Drawable values. Most helpers first check a
 * MiuiSystemClassUtil flag and an instanceof test, and return null or false, or do nothing, when
 * either fails. createScreenContext, setGlobalThreadPause and clearMamlCache skip those checks. A
 * root is built from a ScreenContext, loaded and then handed to createMiAdvancedView or a sibling
 * for display, with onPause, onResume and clearUpView driving the view afterwards.
 * snapshootLockscreen runs that pipeline once off-screen to draw a lockscreen into a caller's
 * bitmap.
 */
package com.miui.launcher.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.os.UserHandle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.miui.launcher.views.MamlButtonActionListener;
import com.miui.launcher.views.MamlOnExternCommandListener;

import java.io.File;

import miui.maml.AnimatingDrawable;
import miui.maml.FancyDrawable;
import miui.maml.MamlConfigSettings;
import miui.maml.MiAdvancedView;
import miui.maml.RenderThread;
import miui.maml.ResourceLoader;
import miui.maml.ScreenContext;
import miui.maml.ScreenElementRoot;
import miui.maml.data.Variables;
import miui.maml.elements.AdvancedSlider;
import miui.maml.elements.ButtonScreenElement;
import miui.maml.elements.ScreenElement;
import miui.maml.elements.ScreenElementFactory;
import miui.maml.util.AppIconsHelper;
import miui.maml.util.Utils;
import miui.maml.util.ZipResourceLoader;

import org.w3c.dom.Element;

public class MamlUtils {
    private static final String TAG = "MamlUtils";
    /**
     * Values for snapshootLockscreen's mode argument. Only BITMAP_COLOR_MODE_LIGHT (2) changes its
     * result, and any other value counts as not light.
     */
    public static final int BITMAP_COLOR_MODE_DARK = 0;
    public static final int BITMAP_COLOR_MODE_LIGHT = 2;
    public static final int BITMAP_COLOR_MODE_MEDIUM = 1;
    /**
     * snapshootLockscreen falls back to clock_classical.mrc in this directory when the themed
     * lockscreen is absent, naming that file by a literal path.
     */
    public static final String DEFAULT_SYSTEM_THEME_MTZ_PACKAGE_PATH = "/system/media/theme/default/gadgets";
    /**
     * snapshootLockscreen loads this path with the "advance/" prefix, and its existence check
     * repeats the path as a literal.
     */
    public static final String LOCK_SCREEN_SRC_PATH = "/data/system/theme/lockscreen";

    /**
     * Draws one frame of the lockscreen MAML into b and returns b. It returns null when a needed
     * flag is false, neither source exists, loading fails or b is null. The steps are: pick a
     * loader, set its locale, build a context with LockscreenElementFactory, load and init the
     * root, set applied_light_wallpaper from the color mode, then tick, render and finish.
     * Afterwards boolValue sets the same variable to 1 or 0.
     */
    public static Bitmap snapshootLockscreen(Context context, int i, Bitmap b, boolean boolValue, int Offset1, int Offset2) {
        ResourceLoader instance;
        if (!MiuiSystemClassUtil.sClassResourceLoaderExist || !MiuiSystemClassUtil.sClassZipResourceLoaderExist) {
            return null;
        }
        int x = 0;
        int y = 0;
        // The themed lockscreen wins. Only when it is missing is the default clock package used,
        // and only then are the offsets applied.
        if (new File("/data/system/theme/lockscreen").exists()) {
            instance = new ZipResourceLoader(LOCK_SCREEN_SRC_PATH, "advance/");
        } else {
            if (!new File("/system/media/theme/default/gadgets/clock_classical.mrc").exists()) {
                return null;
            }
            instance = new ZipResourceLoader("/system/media/theme/default/gadgets/clock_classical.mrc");
            // Offset1 becomes the horizontal and Offset2 the vertical canvas shift in the
            // translate below. Example: Offset1 40 and Offset2 100 draw the fallback 40 right and
            // 100 down, while the themed lockscreen is drawn at the origin.
            y = Offset1;
            x = Offset2;
        }
        // The locale from the current configuration is set before the loader is handed to the
        // ScreenContext.
        instance.setLocal(context.getResources().getConfiguration().locale);
        if (!MiuiSystemClassUtil.sClassScreenContextExist || !MiuiSystemClassUtil.sClassScreenElementRootExist) {
            return null;
        }
        // While parsing, the custom factory turns "Unlocker" elements into AdvancedSlider
        // instances.
        ScreenContext screenContext = new ScreenContext(context, instance, new LockscreenElementFactory());
        ScreenElementRoot screenElementRoot = new ScreenElementRoot(screenContext);
        // load must succeed before init. A failed load returns null without calling finish.
        if (!screenElementRoot.load()) {
            return null;
        }
        screenElementRoot.init();
        Variables var = screenContext.mVariables;
        String key = "applied_light_wallpaper";
        double d = 1.0d;
        // Example: mode 2 (light) writes 1.0, and modes 0 and 1 write 0.0.
        if (i != 2) {
            d = 0.0d;
        }
        Utils.putVariableNumber(key, var, d);
        // The bitmap is checked only after loading, so a null bitmap still loads and inits the
        // root, and finish releases it before null is returned.
        if (b == null) {
            screenElementRoot.finish();
            return null;
        }
        Canvas canvas = new Canvas(b);
        canvas.translate((float) y, (float) x);
        // tick runs with the current elapsed time before render, so this single frame is drawn
        // with the root's state advanced to now.
        screenElementRoot.tick(SystemClock.elapsedRealtime());
        screenElementRoot.render(canvas);
        screenElementRoot.finish();
        // This write happens after finish, so it only changes the context's variables and not the
        // drawn frame.
        double d2 = 0.0d;
        if (boolValue) {
            d2 = 1.0d;
        }
        Utils.putVariableNumber(key, screenContext.mVariables, d2);
        return b;
    }

    /**
     * Uses the render thread returned by globalThread(true), and returns null when the
     * RenderThread flag is false.
     */
    public static View createMiAdvancedView(Context context, Object screenElementRootObject) {
        if (!MiuiSystemClassUtil.sClassRenderThreadExist) {
            return null;
        }
        return createMiAdvancedView(context, screenElementRootObject, RenderThread.globalThread(true));
    }

    /**
     * A null or non-ScreenElementRoot argument returns null, as does a false MiAdvancedView flag.
     * The view renders on the thread given.
     */
    public static View createMiAdvancedView(Context context, Object screenElementRootObject, RenderThread renderThread) {
        if (!MiuiSystemClassUtil.sClassScreenElementRootExist || !(screenElementRootObject instanceof ScreenElementRoot)) {
            return null;
        }
        if (!MiuiSystemClassUtil.sClassMiAdvancedViewExist) {
            return null;
        }
        return new MiAdvancedView(context, (ScreenElementRoot) screenElementRootObject, renderThread);
    }

    /**
     * Unlike createMiAdvancedView, this takes globalThread() and starts it when isStarted reports
     * false. An IllegalThreadStateException from start is swallowed, so a thread that is already
     * running by then does not abort view creation.
     */
    public static View createGlobalAdvancedView(Context context, Object screenElementRootObject) {
        if (!MiuiSystemClassUtil.sClassRenderThreadExist) {
            return null;
        }
        RenderThread globalThread = RenderThread.globalThread();
        if (!globalThread.isStarted()) {
            try {
                globalThread.start();
            } catch (IllegalThreadStateException e) {
            }
        }
        return createMiAdvancedView(context, screenElementRootObject, globalThread);
    }

    /**
     * Gives the same result as createMiAdvancedView(context, object), but checks every flag before
     * touching RenderThread.
     */
    public static View createAwesomeGadgetView(Context context, Object screenElementRootObject) {
        if (!MiuiSystemClassUtil.sClassScreenElementRootExist || !(screenElementRootObject instanceof ScreenElementRoot)) {
            return null;
        }
        if (!MiuiSystemClassUtil.sClassMiAdvancedViewExist || !MiuiSystemClassUtil.sClassRenderThreadExist) {
            return null;
        }
        return new MiAdvancedView(context, (ScreenElementRoot) screenElementRootObject, RenderThread.globalThread(true));
    }

    /**
     * Only MiAdvancedView instances are changed. Other views keep their focusability.
     */
    public static void setFocusable(View view, boolean focusable) {
        if (MiuiSystemClassUtil.sClassMiAdvancedViewExist && (view instanceof MiAdvancedView)) {
            ((MiAdvancedView) view).setFocusable(focusable);
        }
    }

    /**
     * Unlike most helpers here, this does no flag or type check. The result can be fed to
     * createScreenElementRoot.
     */
    public static Object createScreenContext(Context context, String mrcPath) {
        return new ScreenContext(context, new ZipResourceLoader(mrcPath).setLocal(context.getResources().getConfiguration().locale));
    }

    /**
     * Same as above, with tag passed as the ZipResourceLoader's second argument, as
     * snapshootLockscreen does with "advance/".
     */
    public static Object createScreenContext(Context context, String mrcPath, String tag) {
        return new ScreenContext(context, new ZipResourceLoader(mrcPath, tag).setLocal(context.getResources().getConfiguration().locale));
    }

    /**
     * Returns null for a null or foreign context object. The new root is not loaded yet, and
     * snapshootLockscreen shows the order load, then init.
     */
    public static Object createScreenElementRoot(Object screenContextObject) {
        if (!MiuiSystemClassUtil.sClassScreenContextExist || !(screenContextObject instanceof ScreenContext) || !MiuiSystemClassUtil.sClassScreenElementRootExist) {
            return null;
        }
        return new ScreenElementRoot((ScreenContext) screenContextObject);
    }

    public static void initView(View view) {
        if (MiuiSystemClassUtil.sClassMiAdvancedViewExist && (view instanceof MiAdvancedView)) {
            ((MiAdvancedView) view).init();
        }
    }

    public static void clearUpView(View view) {
        if (MiuiSystemClassUtil.sClassMiAdvancedViewExist && (view instanceof MiAdvancedView)) {
            ((MiAdvancedView) view).cleanUp();
        }
    }

    /**
     * keepResource is forwarded unchanged to MiAdvancedView.cleanUp.
     */
    public static void clearUpView(View view, boolean keepResource) {
        if (MiuiSystemClassUtil.sClassMiAdvancedViewExist && (view instanceof MiAdvancedView)) {
            ((MiAdvancedView) view).cleanUp(keepResource);
        }
    }

    /**
     * A ScreenElementRoot gets the command directly and a FancyDrawable gets it through its root.
     * Anything else, including null, is ignored.
     */
    public static void onCommand(Object object, String command) {
        if (MiuiSystemClassUtil.sClassScreenElementRootExist && (object instanceof ScreenElementRoot)) {
            ((ScreenElementRoot) object).onCommand(command);
        } else if (MiuiSystemClassUtil.sClassFancyDrawableExist && (object instanceof FancyDrawable)) {
            ((FancyDrawable) object).getRoot().onCommand(command);
        }
    }

    /**
     * Returns getStartDrawable of either MAML drawable type, and null for any other drawable.
     */
    public static Drawable getStartDrawable(Drawable drawable) {
        if (MiuiSystemClassUtil.sClassFancyDrawableExist && (drawable instanceof FancyDrawable)) {
            return ((FancyDrawable) drawable).getStartDrawable();
        }
        if (MiuiSystemClassUtil.sClassAnimatingDrawableExist && (drawable instanceof AnimatingDrawable)) {
            return ((AnimatingDrawable) drawable).getStartDrawable();
        }
        return null;
    }

    /**
     * The image view changes only when drawable is an AnimatingDrawable whose getFancyDrawable is
     * non-null. Otherwise it keeps its current drawable.
     */
    public static void changeToFancyDrawable(ImageView imageView, Drawable drawable) {
        if (imageView != null && MiuiSystemClassUtil.sClassAnimatingDrawableExist && (drawable instanceof AnimatingDrawable)) {
            Drawable fancyDrawable = ((AnimatingDrawable) drawable).getFancyDrawable();
            if (fancyDrawable != null) {
                imageView.setImageDrawable(fancyDrawable);
            }
        }
    }

    /**
     * Only an AnimatingDrawable is cleared. A FancyDrawable passes through untouched.
     */
    public static void clearDrawable(Drawable drawable) {
        if (MiuiSystemClassUtil.sClassAnimatingDrawableExist && (drawable instanceof AnimatingDrawable)) {
            ((AnimatingDrawable) drawable).clear();
        }
    }

    /**
     * A MiAdvancedView is invalidated and then paused, a FancyDrawable is paused directly, and
     * other objects are ignored. onResume is the counterpart.
     */
    public static void onPause(Object object) {
        if (MiuiSystemClassUtil.sClassMiAdvancedViewExist && (object instanceof MiAdvancedView)) {
            MiAdvancedView mAdvancedView = (MiAdvancedView) object;
            mAdvancedView.invalidate();
            mAdvancedView.onPause();
        } else if (MiuiSystemClassUtil.sClassFancyDrawableExist && (object instanceof FancyDrawable)) {
            ((FancyDrawable) object).onPause();
        }
    }

    /**
     * Gated on the RenderThread flag. setGlobalThreadPause makes the same call without that check.
     */
    public static void setRenderThreadPause(boolean pause) {
        if (MiuiSystemClassUtil.sClassRenderThreadExist) {
            RenderThread.globalThread().setPaused(pause);
        }
    }

    /**
     * Mirrors onPause, but without the invalidate.
     */
    public static void onResume(Object object) {
        if (MiuiSystemClassUtil.sClassMiAdvancedViewExist && (object instanceof MiAdvancedView)) {
            ((MiAdvancedView) object).onResume();
        } else if (MiuiSystemClassUtil.sClassFancyDrawableExist && (object instanceof FancyDrawable)) {
            ((FancyDrawable) object).onResume();
        }
    }

    /**
     * home is sent as the command, either to the FancyDrawable's root or through
     * AnimatingDrawable.sendCommand.
     */
    public static void notifyBackHome(Drawable drawable, String home) {
        if (MiuiSystemClassUtil.sClassFancyDrawableExist && (drawable instanceof FancyDrawable)) {
            ((FancyDrawable) drawable).getRoot().onCommand(home);
        } else if (MiuiSystemClassUtil.sClassAnimatingDrawableExist && (drawable instanceof AnimatingDrawable)) {
            ((AnimatingDrawable) drawable).sendCommand(home);
        }
    }

    public static void loadConfig(Object screenElementRootObject) {
        if (MiuiSystemClassUtil.sClassScreenElementRootExist && (screenElementRootObject instanceof ScreenElementRoot)) {
            ((ScreenElementRoot) screenElementRootObject).loadConfig();
        }
    }

    /**
     * Returns false for a wrong type or a false flag as well as for a failed load, so callers
     * cannot tell these cases apart.
     */
    public static boolean load(Object screenElementRootObject) {
        if (!MiuiSystemClassUtil.sClassScreenElementRootExist || !(screenElementRootObject instanceof ScreenElementRoot)) {
            return false;
        }
        return ((ScreenElementRoot) screenElementRootObject).load();
    }

    public static boolean containsConfig(String key) {
        // Returns false without calling MamlConfigSettings when its flag is false.
        return MiuiSystemClassUtil.sClassMamlConfigSettingsExist && MamlConfigSettings.containsConfig(key);
    }

    public static void setConfig(Object screenElementRootObject, String config) {
        if (MiuiSystemClassUtil.sClassScreenElementRootExist && (screenElementRootObject instanceof ScreenElementRoot)) {
            ((ScreenElementRoot) screenElementRootObject).setConfig(config);
        }
    }

    public static void setScaleByDensity(Object screenElementRootObject, boolean enable) {
        if (MiuiSystemClassUtil.sClassScreenElementRootExist && (screenElementRootObject instanceof ScreenElementRoot)) {
            ((ScreenElementRoot) screenElementRootObject).setScaleByDensity(enable);
        }
    }

    public static void setDefaultFramerate(Object screenElementRootObject, float defaultFramerate) {
        if (MiuiSystemClassUtil.sClassScreenElementRootExist && (screenElementRootObject instanceof ScreenElementRoot)) {
            ((ScreenElementRoot) screenElementRootObject).setDefaultFramerate(defaultFramerate);
        }
    }

    public static void requestUpdate(Object screenElementRootObject) {
        if (MiuiSystemClassUtil.sClassScreenElementRootExist && (screenElementRootObject instanceof ScreenElementRoot)) {
            ((ScreenElementRoot) screenElementRootObject).requestUpdate();
        }
    }

    /**
     * The two objects are checked separately. The variable is written whenever the context
     * qualifies, and an update is requested whenever the root qualifies, even if the other
     * argument does not.
     */
    public static void updateVariable(Object screenElementRootObject, Object screenContextObject, String name, double value) {
        if (MiuiSystemClassUtil.sClassScreenContextExist && (screenContextObject instanceof ScreenContext)) {
            Utils.putVariableNumber(name, ((ScreenContext) screenContextObject).mVariables, value);
        }
        if (MiuiSystemClassUtil.sClassScreenElementRootExist && (screenElementRootObject instanceof ScreenElementRoot)) {
            ((ScreenElementRoot) screenElementRootObject).requestUpdate();
        }
    }

    /**
     * Writes into the root's own context variables. Unlike updateVariable, it requests no update.
     */
    public static void putVariableString(Object screenElementRootObject, String name, String value) {
        if (MiuiSystemClassUtil.sClassScreenElementRootExist && (screenElementRootObject instanceof ScreenElementRoot)) {
            Utils.putVariableString(name, ((ScreenElementRoot) screenElementRootObject).getContext().mVariables, value);
        }
    }

    /**
     * Uses the same dispatch as onCommand: a root directly, a FancyDrawable through its root, and
     * null for anything else.
     */
    public static String getRawAttr(Object object, String name) {
        if (MiuiSystemClassUtil.sClassScreenElementRootExist && (object instanceof ScreenElementRoot)) {
            return ((ScreenElementRoot) object).getRawAttr(name);
        }
        if (!MiuiSystemClassUtil.sClassFancyDrawableExist || !(object instanceof FancyDrawable)) {
            return null;
        }
        return ((FancyDrawable) object).getRoot().getRawAttr(name);
    }

    /**
     * Returns null for anything but a FancyDrawable, including an AnimatingDrawable.
     */
    public static Drawable getQuietDrawable(Object drawableObject) {
        if (MiuiSystemClassUtil.sClassFancyDrawableExist && (drawableObject instanceof FancyDrawable)) {
            return ((FancyDrawable) drawableObject).getQuietDrawable();
        }
        return null;
    }

    /**
     * Both overloads return null when the AppIconsHelper flag is false. This one also passes user
     * through.
     */
    public static Drawable getIconDrawable(Context context, String packageName, String name, long when, UserHandle user) {
        if (!MiuiSystemClassUtil.sClassAppIconsHelperExist) {
            return null;
        }
        return AppIconsHelper.getIconDrawable(context, packageName, name, when, user);
    }

    public static Drawable getIconDrawable(Context context, String packageName, String name, long when) {
        if (!MiuiSystemClassUtil.sClassAppIconsHelperExist) {
            return null;
        }
        return AppIconsHelper.getIconDrawable(context, packageName, name, when);
    }

    /**
     * Reads the manifest root from the context's resource manager, and returns null for any other
     * object.
     */
    public static Element getManifestRoot(Object object) {
        if (MiuiSystemClassUtil.sClassScreenContextExist && (object instanceof ScreenContext)) {
            return ((ScreenContext) object).mResourceManager.getManifestRoot();
        }
        return null;
    }

    /**
     * Returns true only when name resolves to a ButtonScreenElement and the adapter is set. It
     * returns false for a wrong object, a missing element or an element of another type.
     */
    public static boolean addListenerOnElement(Object obj, String name, final MamlButtonActionListener listener) {
        if (MiuiSystemClassUtil.sClassScreenElementRootExist && (obj instanceof ScreenElementRoot)) {
            ButtonScreenElement btnScreenElement = null;
            try {
                // A ClassCastException for a non-button element, or any other exception from the
                // lookup, leaves the element null, so it takes the no-button path.
                btnScreenElement = (ButtonScreenElement) ((ScreenElementRoot) obj).findElement(name);
            } catch (Exception e) {
            }
            if (btnScreenElement != null) {
                // The adapter forwards each of the four button callbacks, with its boolean result,
                // to listener.
                btnScreenElement.setListener(new ButtonScreenElement.ButtonActionListener() {
                    public final boolean onButtonUp(String name) {
                        return listener.onButtonUp(name);
                    }

                    public final boolean onButtonDown(String name) {
                        return listener.onButtonDown(name);
                    }

                    public final boolean onButtonDoubleClick(String name) {
                        return listener.onButtonDoubleClick(name);
                    }

                    public final boolean onButtonLongClick(String name) {
                        return listener.onButtonLongClick(name);
                    }
                });
            } else {
                // Logged for any missing or non-button element, whatever name was asked for.
                Log.w("Launcher.MamlUtils", "No clock button in this clock.");
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Passing null detaches the root's hover listener.
     */
    public static void clearOnHoverChangeListener(Object obj) {
        if (MiuiSystemClassUtil.sClassScreenElementRootExist && (obj instanceof ScreenElementRoot)) {
            ((ScreenElementRoot) obj).setOnHoverChangeListener(null);
        }
    }

    /**
     * Uses the same lookup and fallbacks as addListenerOnElement, but sets the button's listener
     * to null and returns nothing.
     */
    public static void clearListenerOnElement(Object obj, String name) {
        if (MiuiSystemClassUtil.sClassScreenElementRootExist && (obj instanceof ScreenElementRoot)) {
            ButtonScreenElement btnScreenElement = null;
            try {
                btnScreenElement = (ButtonScreenElement) ((ScreenElementRoot) obj).findElement(name);
            } catch (Exception e) {
            }
            if (btnScreenElement != null) {
                btnScreenElement.setListener(null);
            } else {
                Log.w("Launcher.MamlUtils", "No clock button in this clock.");
            }
        }
    }

    /**
     * A null listener is ignored, so this cannot clear an existing listener. The root receives the
     * wrapper's getListenerDelegate result.
     */
    public static void setOnExternCommandListener(Object object, MamlOnExternCommandListener listener) {
        if (MiuiSystemClassUtil.sClassScreenElementRootExist && (object instanceof ScreenElementRoot) && listener != null) {
            ((ScreenElementRoot) object).setOnExternCommandListener(listener.getListenerDelegate());
        }
    }

    /**
     * True for either MAML drawable type whose flag is true. isFancyDrawable narrows this to
     * FancyDrawable.
     */
    public static boolean isMamlDrawable(Drawable d) {
        return (MiuiSystemClassUtil.sClassFancyDrawableExist && (d instanceof FancyDrawable)) || (MiuiSystemClassUtil.sClassAnimatingDrawableExist && (d instanceof AnimatingDrawable));
    }

    public static boolean isFancyDrawable(Drawable d) {
        return MiuiSystemClassUtil.sClassFancyDrawableExist && (d instanceof FancyDrawable);
    }

    /**
     * Unlike setRenderThreadPause, no flag is checked first.
     */
    public static void setGlobalThreadPause(boolean isPause) {
        RenderThread.globalThread().setPaused(isPause);
    }

    /**
     * Calls AppIconsHelper.clearCache without any flag check.
     */
    public static void clearMamlCache() {
        AppIconsHelper.clearCache();
    }

    /**
     * Used by snapshootLockscreen. It turns "Unlocker" tags, matched case-insensitively, into
     * AdvancedSlider when its flag is true. Any other tag, or Unlocker with the flag false, goes
     * to the default factory.
     */
    static class LockscreenElementFactory extends ScreenElementFactory {
        LockscreenElementFactory() {
        }

        public ScreenElement createInstance(Element ele, ScreenElementRoot root) {
            String tag = ele.getTagName();
            if (tag.equalsIgnoreCase("Unlocker") && MiuiSystemClassUtil.sClassAdvancedSliderExist) {
                return new AdvancedSlider(ele, root);
            }
            return super.createInstance(ele, root);
        }
    }
}
