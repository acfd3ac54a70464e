package com.miui.home.launcher.gadget;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.util.DisplayMetrics;

import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherConfig;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.util.ExtraWidgetUtils;
import com.miui.launcher.utils.LauncherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The gadgets this launcher knows: their infos (ids 12 clean button, 13 screen-off button, 20 clock
 * 2x4, 21 search bar, 22 clock 3x4, and EXTRA_WIDGET for another app's widget shown as a gadget)
 * and the views built for them. The infos depend on the grid (the search bar spans a whole row),
 * so a grid change clears them.
 */
public final class GadgetFactory {
    public static final int CLEAR_BUTTON = 12;
    public static final int SCREEN_OFF = 13;
    public static final int CLOCK_2X4 = 20;
    public static final int GLOBAL_SEARCH = 21;
    public static final int CLOCK_3X4 = 22;
    public static final int EXTRA_WIDGET = 100;
    private static List<CellSpan> sInfos;

    private GadgetFactory() {
    }

    public static synchronized void init() {
        if (sInfos != null) {
            return;
        }
        sInfos = new ArrayList<>();
        sInfos.add(new ClearButtonGadget(CLEAR_BUTTON));
        sInfos.add(new CellSpan(CLOCK_2X4, 4, 2, R.string.gadget_clock_label, R.drawable.gadget_clock_preview, R.drawable.gadget_clock_preview, 2));
        sInfos.add(new CellSpan(CLOCK_3X4, 4, 3, R.string.gadget_clock_label, R.drawable.gadget_clock_preview, R.drawable.gadget_clock_preview, 2));
        sInfos.add(new CellSpan(GLOBAL_SEARCH, LauncherConfig.getCellCountX(), 1, R.string.gadget_search_label, R.drawable.ms_global_search_icon, 0, 3));
        sInfos.add(new CellSpan(SCREEN_OFF, 1, 1, R.string.gadget_screen_off_label, R.drawable.status_bar_toggle_lock, R.drawable.status_bar_toggle_lock, 1));
    }

    public static synchronized void clearCache() {
        sInfos = null;
    }

    public static void release() {
        clearCache();
    }

    public static synchronized int getGadgetCount() {
        init();
        return sInfos.size();
    }

    public static synchronized CellSpan getGadgetInfoAt(int index) {
        init();
        return sInfos.get(index);
    }

    /** The info of a gadget id, or null for an id this launcher doesn't know. */
    public static synchronized CellSpan getGadgetInfo(int gadgetId) {
        init();
        for (CellSpan info : sInfos) {
            if (info.gadgetId == gadgetId) {
                return info;
            }
        }
        return null;
    }

    /** A new item of the gadget id, or null for an unknown id. */
    public static CellSpan getCellSpan(int gadgetId) {
        CellSpan info = getGadgetInfo(gadgetId);
        return info == null ? null : (CellSpan) info.getItemInfo();
    }

    public static CellSpan createGadgetInfo(ExtraWidgetUtils.ExtraWidget extraWidget) {
        Context context = MainApplication.getInstance();
        AppWidgetProviderInfo providerInfo = extraWidget.providerInfo;
        CellSpan info = new CellSpan(EXTRA_WIDGET, extraWidget.spanX, extraWidget.spanY, 0, 0, 0, extraWidget.groupId);
        info.provider = providerInfo.provider;
        info.user = providerInfo.getProfile();
        info.label = providerInfo.loadLabel(context.getPackageManager());
        info.icon = providerInfo.loadIcon(context, DisplayMetrics.DENSITY_DEFAULT);
        return info;
    }

    /** The view for a gadget item, tagged with it; null when the item's gadget is unknown. */
    public static Gadget createGadget(Launcher launcher, CellSpan cellSpan) {
        Gadget gadget;
        switch (cellSpan.gadgetId) {
            case CLEAR_BUTTON:
                gadget = new ClearButton(launcher);
                break;
            case SCREEN_OFF:
                gadget = new OffScreenButton(launcher);
                break;
            case CLOCK_2X4:
                gadget = new CommonClockGadget(launcher, true);
                break;
            case CLOCK_3X4:
                gadget = new CommonClockGadget(launcher, false);
                break;
            case GLOBAL_SEARCH:
                gadget = new CommonGlobalSearchGadget(launcher);
                break;
            default:
                if (cellSpan.provider == null) {
                    return null;
                }
                gadget = new WidgetGadget(launcher);
                break;
        }
        gadget.setTag(cellSpan);
        return gadget;
    }

    /**
     * Makes the gadgets that were bound while the launcher was already resumed run: the launcher
     * resumes only the gadgets it holds when its own onResume comes.
     */
    public static void notifyLoaded(Launcher launcher) {
        if (!LauncherUtils.isResumed(launcher)) {
            return;
        }
        long currentScreenId = launcher.workspace.getCurrentScreenId();
        for (Gadget gadget : new ArrayList<>(launcher.gadgets)) {
            if (((CellSpan) gadget.getTag()).screenId == currentScreenId) {
                gadget.onResume();
            }
        }
    }

    /** Shows the app widget bound for an extra-widget gadget, once the launcher has bound its id. */
    private static final class WidgetGadget extends Gadget {
        private final Launcher launcher;
        private AppWidgetHostView hostView;

        WidgetGadget(Launcher launcher) {
            super(launcher);
            this.launcher = launcher;
        }

        @Override
        public void onResume() {
            int appWidgetId = ((CellSpan) getTag()).appWidgetId;
            if (hostView != null || appWidgetId == -1) {
                return;
            }
            AppWidgetProviderInfo info = AppWidgetManager.getInstance(mContext).getAppWidgetInfo(appWidgetId);
            if (info != null) {
                hostView = launcher.sceneHelper.createView(mContext, appWidgetId, info);
                addView(hostView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }

        @Override
        public void onRemoved() {
            super.onRemoved();
            removeAllViews();
            hostView = null;
        }
    }
}
