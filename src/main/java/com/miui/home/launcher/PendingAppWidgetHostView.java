/*
 * Placeholder widget host that shows a fixed not-ready layout instead of remote content. The
 * constructor asks the base class for the default view, which is inflated once and carries the
 * pending icon. Tapping that view opens the store details page for the widget provider's package.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;

import com.miui.home.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PendingAppWidgetHostView extends LauncherAppWidgetHostView implements View.OnClickListener {
    public PendingAppIcon icon;
    /**
     * Inflated lazily by getDefaultView and reused afterwards, so icon is set only after that
     * method has run.
     */
    private View defaultView;
    public AppWidgetItem info;

    /**
     * Empty override, so size changes reported for this placeholder are ignored.
     */
    @Override
    public void updateAppWidgetSize(Bundle newOptions, int minWidth, int minHeight, int maxWidth, int maxHeight) {
    }

    public PendingAppWidgetHostView(Context context, Launcher launcher, AppWidgetItem info) {
        super(context, launcher);
        this.info = info;
        setBackgroundColor(ContextCompat.getColor(context, R.color.preview_background));
        // A null RemoteViews makes AppWidgetHostView fall back to getDefaultView.
        updateAppWidget(null);
    }

    @Override
    protected android.view.View getDefaultView() {
        if (this.defaultView == null) {
            this.defaultView = LayoutInflater.from(getContext()).inflate(R.layout.appwidget_not_ready, this, false);
            this.icon = (PendingAppIcon) this.defaultView.findViewById(R.id.image);
            this.defaultView.setOnClickListener(this);
            // Falls back to the system default app icon and stores it in info so later uses reuse
            // it.
            if (this.info.icon == null) {
                this.info.icon = ContextCompat.getDrawable(getContext(), android.R.mipmap.sym_def_app_icon);
            }
            this.icon.setImageDrawable(this.info.icon);
            this.icon.setProgress(this.info.spanX);
        }
        return this.defaultView;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        try {
            String packageName = this.info.provider.getPackageName();
            StringBuilder append = new StringBuilder();
            append = append.append("market://details?id=");
            append = append.append(String.valueOf(packageName));
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(append.toString()));
            // FLAG_ACTIVITY_NEW_TASK is needed because the launch goes through the application
            // delegate rather than an Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LauncherApplication.startActivityWithView(MainApplication.getDelegate(), intent, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
