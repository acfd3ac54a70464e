/*
 * Lets the user pick the preferred app for an intent, the home screen by default. The intent, its
 * filter, the current package and the title come from launch extras. The matching activities are
 * cut down to the leading group that shares the first entry's priority and default flag, sorted by
 * name, and shown with the current default checked. Choosing an entry clears the old package's
 * preferred activities and registers the new one over the full set of handlers. Going back returns
 * the chosen package with result code 1004.
 */
package com.miui.home.settings;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.globallauncher.commonlib.util.ContextUtils;
import com.miui.home.R;
import com.miui.home.launcher.compat.SystemBarsManagerCompat;
import com.miui.home.launcher.util.LauncherUtils3;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class PreferredSettings extends ListActivity {
    private TextView titleView;
    private ListView listView;
    private ImageView backButton;
    /**
     * Package whose preferred activities are cleared before a new choice is saved and which is
     * returned on back. If the extra leaves it empty, the adapter fills it when it binds the
     * checked row.
     */
    private String currentPackageName;
    private IntentFilter intentFilter;
    private Intent intent;
    private String label;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextUtils.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.preferred_settings_activity);
        LauncherUtils3.setupActivity(this);

        PackageManager pm = getPackageManager();
        this.intentFilter = getIntent().getParcelableExtra("preferred_app_intent_filter");
        this.currentPackageName = getIntent().getStringExtra("preferred_app_package_name");
        this.intent = getIntent().getParcelableExtra("preferred_app_intent");
        this.label = getIntent().getStringExtra("preferred_label");

        this.titleView = this.findViewById(R.id.actionbar_title);
        this.backButton = this.findViewById(R.id.settings_back);
        this.backButton.setOnClickListener(v -> onBackClick(v));

        this.titleView.setText(this.label);
        // With no filter extra, both the filter and the query intent are replaced by ACTION_MAIN
        // with CATEGORY_HOME, even if an intent extra was given.
        if (this.intentFilter == null) {
            this.intentFilter = new IntentFilter();
            this.intentFilter.addAction(Intent.ACTION_MAIN);
            this.intentFilter.addCategory(Intent.CATEGORY_HOME);
            this.intent = new Intent(Intent.ACTION_MAIN);
            this.intent.addCategory(Intent.CATEGORY_HOME);
        }

        List<ResolveInfo> list = pm.queryIntentActivities(this.intent, PackageManager.MATCH_ALL);
        if (list != null) {
            int size = list.size();
            if (size > 0) {
                int i = 0;
                ResolveInfo resolveInfo = list.get(i++);
                while (i < size) {
                    ResolveInfo item = list.get(i);
                    // Keeps entries while they match the first one's priority and isDefault. At
                    // the first mismatch everything from there to the end is removed. For example,
                    // priorities 5, 5, 0, 5 keep only the first two, because the fourth is removed
                    // along with the third.
                    if (!(resolveInfo.priority == item.priority && resolveInfo.isDefault == item.isDefault)) {
                        while (i < size) {
                            list.remove(i);
                            size--;
                        }
                        break;
                    }
                    i++;
                }
            }
        }
        // Resolving with flags 0 gives the activity the system would launch now, which starts as
        // the checked row.
        ResolveInfo defaultResolve = pm.resolveActivity(this.intent, 0);
        setListAdapter(new ResolveInfoAdapter(this, list, defaultResolve));
        // Light system bars are used unless the launcher is in dark mode.
        if (SystemUtil.isLauncherInDarkMode()) {
            SystemBarsManagerCompat.activateLightSystemBarsOnLauncher(false);
        } else {
            SystemBarsManagerCompat.activateLightSystemBarsOnLauncher(true);
        }
    }

    @SensorsDataInstrumented
    private void onBackClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        onBackPressed();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        ResolveInfoAdapter resolveInfoAdapter = (ResolveInfoAdapter) this.getListAdapter();
        ResolveInfo resolveInfo = resolveInfoAdapter.getResolveInfo(position);
        // Clicking the row that is already checked changes nothing.
        if(isSameActivity(resolveInfo, resolveInfoAdapter.selectedInfo)){
            return;
        }
        resolveInfoAdapter = (ResolveInfoAdapter) this.getListAdapter();
        PackageManager pm = getPackageManager();
        // The list is queried again without trimming, so the preferred set names every handler and
        // MaxMatch is the highest match value among them.
        List<ResolveInfo> list = pm.queryIntentActivities(this.intent, PackageManager.MATCH_ALL);
        int listSize = list.size();
        int i = 0;
        int MaxMatch = 0;
        ComponentName[] pList = new ComponentName[listSize];
        while (i < listSize) {
            ResolveInfo element = list.get(i);
            pList[i] = new ComponentName(element.activityInfo.packageName, element.activityInfo.name);
            if (element.match > MaxMatch) {
                MaxMatch = element.match;
            }
            i++;
        }
        if (!TextUtils.isEmpty(this.currentPackageName)) {
            pm.clearPackagePreferredActivities(this.currentPackageName);
        }
        if (resolveInfo != null) {
            // A copy of the launch filter is used, with the DEFAULT and BROWSABLE categories
            // added, so the stored intentFilter is not changed.
            IntentFilter filter = new IntentFilter(this.intentFilter);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addCategory(Intent.CATEGORY_BROWSABLE);
            pm.addPreferredActivity(filter, MaxMatch, pList, new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
        } else {
            // With no row info, the selection falls back to what the system resolves now.
            resolveInfo = pm.resolveActivity(this.intent, 0);
        }
        // Records the new selection and redraws so the check mark moves to the chosen row.
        this.currentPackageName = resolveInfo.activityInfo.packageName;
        resolveInfoAdapter.selectedInfo = resolveInfo;
        resolveInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Two entries count as the same when both are non-null and share activity class name and
     * process name; null on either side gives false.
     */
    static boolean isSameActivity(ResolveInfo info1, ResolveInfo info2) {
        return info1 != null && info2 != null
                && Objects.equals(info1.activityInfo.name, info2.activityInfo.name)
                && Objects.equals(info1.activityInfo.processName, info2.activityInfo.processName);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("current_default_launcher_package_name", this.currentPackageName);
        // Always returns result code 1004 with the current package, even when nothing was changed.
        this.setResult(1004, intent);
        finish();
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        } else {
            onBackPressed();
            // Returns false after treating the home button as back.
            return false;
        }
    }

    @Override
    public ListView getListView() {
        return super.getListView();
    }

    /**
     * Binds ResolveInfo entries to rows with an icon, a label and a check mark for selectedInfo.
     * The list is sorted in place by display name when it has more than one entry, so the caller's
     * list changes order too.
     */
    final class ResolveInfoAdapter extends BaseAdapter {
        private final Context context;
        private final LayoutInflater inflater;
        private final PackageManager packageManager;
        private final List<ResolveInfo> resolveInfos;
        ResolveInfo selectedInfo;

        public ResolveInfoAdapter(Context context, List<ResolveInfo> list, ResolveInfo selectedActivity) {
            super();
            this.context = context;
            this.packageManager = context.getPackageManager();
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.selectedInfo = selectedActivity;
            if (list.size() > 1) {
                Collections.sort(list, new ResolveInfo.DisplayNameComparator(this.packageManager));
            }
            this.resolveInfos = list;
        }

        @Override
        public final int getCount() {
            return this.resolveInfos.size();
        }

        @Override
        public final Object getItem(int position) {
            return getResolveInfo(position);
        }

        @Override
        public final long getItemId(int position) {
            return (long) position;
        }

        public final ResolveInfo getResolveInfo(int position) {
            return this.resolveInfos.get(position);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when the list passes one in and inflates a new row only when it
            // does not.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.preferred_application_list_item, parent, false);
            }
            ResolveInfo resolveInfo = getResolveInfo(position);
            CheckedTextView radioButton = (CheckedTextView) convertView.findViewById(R.id.radioButton);
            boolean isSameApp = isSameActivity(resolveInfo, selectedInfo);
            radioButton.setChecked(isSameApp);
            // Fills currentPackageName from the checked row the first time it is bound, if no
            // package was supplied at launch.
            if (isSameApp && TextUtils.isEmpty(PreferredSettings.this.currentPackageName)) {
                PreferredSettings.this.currentPackageName = resolveInfo.activityInfo.packageName;
            }
            ((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(resolveInfo.activityInfo.loadIcon(this.packageManager));
            CheckedTextView label = (CheckedTextView) convertView.findViewById(R.id.name);
            label.setText(resolveInfo.activityInfo.applicationInfo.loadLabel(this.packageManager));
            // The label's checked state follows the radio button, so both show the same selection.
            label.setChecked(radioButton.isChecked());
            return convertView;
        }
    }
}
