/*
 * Activity that hosts the category app chooser. onCreate reads the category, the selected keys and
 * the launch source from intent extras, wires the header to the chooser, copies the category and
 * keys into the chooser, and starts the app load with those keys as the order reference. Saving
 * returns RESULT_OK with the edited category, a flag and the selected keys. Cancelling sets
 * RESULT_CANCELED, and screen off finishes without setting a result. onDestroy releases the
 * presenter and unregisters the screen-off receiver registered in onCreate.
 */
package com.miui.home.launcher.allapps.category;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.githang.statusbar.StatusBarCompat;
import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.miui.home.R;
import com.miui.home.launcher.compat.SystemBarsManagerCompat;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.settings.background.DrawerBackgroundHelper;

import java.util.ArrayList;
import java.util.List;

public class CategoryAppsChooseActivity extends android.support.v7.app.AppCompatActivity {
    private CategoryAppChooseView chooseView;
    private List<ComponentKey> selectedApps;
    private Category category;
    /**
     * 0 when the extra is absent; createIntent sets 1.
     */
    private int newsFrom;
    BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // Leaving on screen off finishes without a result, so the caller sees
                // RESULT_CANCELED.
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        StatusBarCompat.setStatusBarColor(this, this.getResources().getColor(R.color.color_drawer_bg_category));
        Intent intent = this.getIntent();
        // The category extra is required: its cateName is read below without a null check.
        this.category = (Category) intent.getSerializableExtra("key_category");
        // Null when the extra is absent; that case is replaced by an empty list further down.
        this.selectedApps = intent.getParcelableArrayListExtra("key_selected_apps");
        this.newsFrom = intent.getIntExtra("key_news_from", 0);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        this.registerReceiver(this.screenOffReceiver, intentFilter);
        boolean bl = this.newsFrom == 0;
        // Only launches without the key_news_from extra get the zoom transition; intents from
        // createIntent carry 1 and skip it.
        if (bl) {
            this.overridePendingTransition(R.anim.zoom_out, R.anim.no_anim);
        }
        this.setContentView(R.layout.activity_category_apps_choose);
        this.chooseView = (CategoryAppChooseView) this.findViewById(R.id.category_app_choose_view);
        CategoryAppChooseHeaderView categoryAppChooseHeaderView = (CategoryAppChooseHeaderView) this.findViewById(R.id.category_app_header_view);
        categoryAppChooseHeaderView.setText(this.category.cateName);
        categoryAppChooseHeaderView.setIconColor(ContextCompat.getColorStateList(this, DrawerBackgroundHelper.getIconColorRes()));
        this.chooseView.setCategoryEditHeadView(categoryAppChooseHeaderView);
        this.chooseView.setActionListener(new CategoryAppChooseView.ChooseListener() {
            @Override
            public final void onSave(Category category, boolean modified, ArrayList<ComponentKey> selectedKeys) {
                Intent intent = new Intent();
                intent.putExtra("key_category", category);
                // The value under key_modified_apps is the chooser's nameChanged flag.
                intent.putExtra("key_modified_apps", modified);
                intent.putParcelableArrayListExtra("key_selected_apps", selectedKeys);
                CategoryAppsChooseActivity.this.setResult(Activity.RESULT_OK, intent);
                CategoryAppsChooseActivity.this.finish();
            }

            @Override
            public final void onCancel() {
                CategoryAppsChooseActivity.this.setResult(Activity.RESULT_CANCELED);
                CategoryAppsChooseActivity.this.finish();
            }
        });
        this.chooseView.adapter.onThemeChanged();
        CategoryAppChooseView chooseView = this.chooseView;
        Category category = this.category;
        List<ComponentKey> selectedApps = this.selectedApps;
        // Sets the same category copy and keys that setUp would, but without calling setData; the
        // data arrives later from the presenter.
        chooseView.category = new Category(category.cateId, category.cateName);
        if (selectedApps == null) {
            chooseView.selectedKeys = new ArrayList<>();
        } else {
            chooseView.selectedKeys = selectedApps;
        }
        // The apps in the loaded result are split into selected and unselected by these keys.
        chooseView.presenter.loadApps(chooseView.selectedKeys);
        // Light system bars are turned off in dark mode and on otherwise.
        if (SystemUtil.isLauncherInDarkMode()) {
            SystemBarsManagerCompat.activateLightSystemBarsOnLauncher(false);
        } else {
            SystemBarsManagerCompat.activateLightSystemBarsOnLauncher(true);
        }
        CategoryReporter.reportEditAppGroup(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the presenter's view detaches the chooser from the presenter before the
        // receiver is removed.
        this.chooseView.presenter.release();
        this.unregisterReceiver(this.screenOffReceiver);
    }

    /**
     * Builds the launch intent with the category, the keys and source value 1. The category must
     * be Serializable-compatible for putExtra.
     */
    public static Intent createIntent(Activity activity, ArrayList<ComponentKey> selectedKeys, Category category) {
        Intent intent = new Intent(activity, CategoryAppsChooseActivity.class);
        intent.putExtra("key_category", category);
        intent.putExtra("key_news_from", 1);
        intent.putParcelableArrayListExtra("key_selected_apps", selectedKeys);
        return intent;
    }
}
