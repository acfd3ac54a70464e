/*
 * Extends the preferred-app chooser with its own layout and a header row that promotes a Jeejen
 * launcher. In onCreate it resolves the activities matching the intent passed in the
 * "preferred_app_intent" extra. If any of them belongs to either of two Jeejen package names, the
 * header is removed from the container. Otherwise the header gets a title, a styled icon and a
 * click handler that opens that package's market page. The base context is wrapped through
 * ContextUtils before the activity attaches it.
 */
package com.miui.home.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mi.android.globallauncher.commonlib.util.ContextUtils;
import com.miui.home.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import miui.content.res.IconCustomizer;
import miui.widget.CheckedTextView;

public class DefaultLauncherSettings extends PreferredSettings {
    LinearLayout container;
    LinearLayout head;
    ImageView icon;
    CheckedTextView name;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextUtils.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_launcher_preferred_settings);
        container = (LinearLayout) findViewById(R.id.container);
        head = (LinearLayout) findViewById(R.id.head);
        boolean jeejenExist = false;
        Intent intent = (Intent) getIntent().getParcelableExtra("preferred_app_intent");
        if (intent != null) {
            List<ResolveInfo> resolvedApps = null;
            // From Android M onward, MATCH_ALL is passed so the query is not narrowed by default
            // filtering; older releases pass no flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                resolvedApps = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
            } else {
                resolvedApps = getPackageManager().queryIntentActivities(intent, 0);
            }
            if (resolvedApps != null) {
                for (ResolveInfo resolve : resolvedApps) {
                    // Stops at the first match, so the header is removed only once even if both
                    // packages resolve.
                    if (resolve.activityInfo.packageName.equals("com.jeejen.family") || resolve.activityInfo.packageName.equals("com.jeejen.family.miui")) {
                        jeejenExist = true;
                        container.removeView(head);
                        break;
                    }
                }
            }
        }
        // When the extra is missing or nothing matches, jeejenExist stays false and the header is
        // set up as a link.
        if (!jeejenExist) {
            head.setOnClickListener(this::openJeejenMarket);

            name = (CheckedTextView) findViewById(R.id.name);
            name.setText(getResources().getString(R.string.title_jeejen));
            icon = (ImageView) findViewById(R.id.icon);
            // The launcher icon drawable is passed through the system icon styling, so it looks
            // like the other entries.
            icon.setImageDrawable(IconCustomizer.generateIconStyleDrawable(getResources().getDrawable(R.drawable.icon_jeejen_launcher), true));
        }
    }

    @SensorsDataInstrumented
    private void openJeejenMarket(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        Intent intentJeejen = new Intent("android.intent.action.VIEW");
        intentJeejen.setData(Uri.parse("market://details?id=com.jeejen.family&ref=com.miui.home_setting&back=true"));
        startActivity(intentJeejen);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

}
