/*
 * Each flag is set once, by trying to load its class while this class initializes, and never
 * changes afterwards.
 */
package com.miui.launcher.utils;

/**
 * Whether each theme engine (MAML) class of the host ROM is present, looked up once when this
 * class loads. MamlUtils checks these before touching a class.
 */
public class MiuiSystemClassUtil {
    public static final boolean sClassResourceLoaderExist = exists("miui.maml.ResourceLoader");
    public static final boolean sClassZipResourceLoaderExist = exists("miui.maml.util.ZipResourceLoader");
    public static final boolean sClassScreenContextExist = exists("miui.maml.ScreenContext");
    public static final boolean sClassScreenElementRootExist = exists("miui.maml.ScreenElementRoot");
    public static final boolean sClassRenderThreadExist = exists("miui.maml.RenderThread");
    public static final boolean sClassMiAdvancedViewExist = exists("miui.maml.MiAdvancedView");
    public static final boolean sClassFancyDrawableExist = exists("miui.maml.FancyDrawable");
    public static final boolean sClassAnimatingDrawableExist = exists("miui.maml.AnimatingDrawable");
    public static final boolean sClassMamlConfigSettingsExist = exists("miui.maml.MamlConfigSettings");
    public static final boolean sClassAppIconsHelperExist = exists("miui.maml.util.AppIconsHelper");
    public static final boolean sClassAdvancedSliderExist = exists("miui.maml.elements.AdvancedSlider");

    private static boolean exists(String className) {
        try {
            // Class.forName with only a name also initializes the class, so the static initializer
            // of each present class runs here.
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
