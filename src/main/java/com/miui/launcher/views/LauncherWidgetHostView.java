package com.miui.launcher.views;

import android.appwidget.AppWidgetHostView;
import android.content.Context;

/**
 * AppWidgetHostView whose frame setting during layout can be taken over by a subclass
 * (overrideSetFrame / doSetFrame), for example to animate moves; superSetFrame is the plain one.
 */
public class LauncherWidgetHostView extends AppWidgetHostView {
    public LauncherWidgetHostView(Context context) {
        super(context);
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return overrideSetFrame() ? doSetFrame(left, top, right, bottom) : super.setFrame(left, top, right, bottom);
    }

    public boolean overrideSetFrame() {
        return false;
    }

    public boolean doSetFrame(int left, int top, int right, int bottom) {
        return superSetFrame(left, top, right, bottom);
    }

    public boolean superSetFrame(int left, int top, int right, int bottom) {
        return super.setFrame(left, top, right, bottom);
    }
}
