/*
 * Shows the settings screen for grouping all apps into categories. A switch turns category mode on
 * or off, and the category list appears only while the mode is on. The list is a RecyclerView fed
 * by CategoryOrderAdapter. Clicks go through CategoryOrderCallback to a CategoryPresenter built in
 * onViewCreated and released in onDetach, and the presenter answers through the CategoryView
 * methods here (showCategories, onCategoryAdded, onCategoryUpdated, onCategoryRemoved). Adding a
 * category opens CategoryAppsChooseActivity with request code 2002, and onActivityResult passes
 * the chosen apps back to the presenter. At most one CustomDialog is kept in the dialog field.
 */
package com.miui.home.settings;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.mi.android.globallauncher.commonlib.recycleview.FlexibleDividerDecoration;
import com.mi.android.globallauncher.commonlib.recycleview.InsetDividerDecoration;
import com.mi.android.globallauncher.commonlib.ui.widget.SlidingButton;
import com.mi.launcher.analytics.EventBuilder;
import com.miui.home.R;
import com.miui.home.launcher.allapps.adapter.CategoryItemOffsetProvider;
import com.miui.home.launcher.allapps.adapter.CategoryOrderAdapter;
import com.miui.home.launcher.allapps.category.Category;
import com.miui.home.launcher.allapps.category.CategoryAppsChooseActivity;
import com.miui.home.launcher.allapps.category.CategoryDataSource;
import com.miui.home.launcher.allapps.category.CategoryPresenter;
import com.miui.home.launcher.allapps.category.CategoryReporter;
import com.miui.home.launcher.allapps.category.CategoryView;
import com.miui.home.launcher.allapps.item.ListItem;
import com.miui.home.launcher.dialog.CustomDialog;
import com.miui.home.launcher.data.apps.AppCategoryManager;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.widget.SettingListView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class ManageGroupSettingsFragment extends Fragment implements CategoryView {

    /**
     * The dialog now on screen, if any; the reset and delete dialogs both cancel it through
     * dismissDialog before they replace it, so only one is tracked at a time.
     */
    CustomDialog dialog;
    private View containerView;
    private SettingListView settingListView;
    CategoryOrderAdapter categoryAdapter;
    CategoryPresenter categoryPresenter;
    private View resetButton;
    /**
     * Deletion is refused with a toast while the adapter reports this many rows or fewer.
     */
    private final int minCategoryCount = 3;

    public ManageGroupSettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater viewCreater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = viewCreater.inflate(R.layout.all_apps_settings_view, container, false);
        containerView = rootView.findViewById(R.id.all_apps_setting_container_view);
        resetButton = rootView.findViewById(R.id.reset_btn);
        // The reset button opens a confirmation dialog; the reset itself only runs from its
        // positive button.
        resetButton.setOnClickListener(v -> showResetDialog(v));
        if (getActivity() != null) {
            getActivity().setTitle(R.string.manager_group_settings);
        }
        // The preference is read once here to set the first state. The category container and the
        // split line always have opposite visibility, the same rule setGroupAppsEnabled applies
        // later.
        boolean allAppsCategoryMode = DefaultPrefManager.sInstance.isAllAppsModeCategory();
        View categoryContainer = rootView.findViewById(R.id.category_container);
        categoryContainer.setVisibility(allAppsCategoryMode ? View.VISIBLE : View.GONE);
        SlidingButton groupSwitch = rootView.findViewById(R.id.enable_group_check_box);
        // The switch is checked before its listener is attached, so setting this first state does
        // not call setGroupAppsEnabled or write the preference back.
        groupSwitch.setChecked(allAppsCategoryMode);
        rootView.findViewById(R.id.split_line).setVisibility(allAppsCategoryMode ? View.GONE : View.VISIBLE);
        groupSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> setGroupAppsEnabled(rootView, categoryContainer, buttonView, isChecked));
        return rootView;
    }

    @SensorsDataInstrumented
    private void showResetDialog(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        // Cancels any earlier dialog so the field never loses track of a dialog that is still
        // showing.
        dismissDialog();
        dialog = CustomDialog.create(new CustomDialog.DialogBuilder(getActivity()).setTitle(R.string.reset_cate_tip_title).setMessage(getResources().getString(R.string.reset_cate_tip_content)).setPositiveButton(R.string.btn_ok, view -> onResetConfirmClick(view)).setDimAmount(0.3f).setNegativeButton(R.string.btn_cancel, view -> onResetCancelClick(view)).params);
        dialog.show();
    }

    @SensorsDataInstrumented
    private static void onDialogCancelClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Static, so it works only on the views passed in. It stores the new switch state in the
     * preference first, then shows or hides the split line and the category container to match.
     */
    private static void setGroupAppsEnabled(View rootView, View categoryContainer, CompoundButton __, boolean isChecked) {
        DefaultPrefManager.sInstance.setAllAppsGroupAppsSwitch(isChecked);
        rootView.findViewById(R.id.split_line).setVisibility(isChecked ? View.GONE : View.VISIBLE);
        categoryContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    @SensorsDataInstrumented
    private void onResetConfirmClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        // Sends the reset event to both analytics channels before asking the presenter to check
        // the category data.
        EventBuilder.create("Edit_App_Group").addParam("type", "reset_App_Group").send();
        CategoryReporter.logCategoryAction("reset_App_Group", "");
        categoryPresenter.checkCategoryData();
    }

    @SensorsDataInstrumented
    private void onResetCancelClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        dismissDialog();
    }

    /**
     * Removes the row from the adapter right away for visual feedback, then has the presenter
     * delete the category from its data whether or not the row was removed.
     */
    private void deleteCategory(int position, Category category, View v) {
        CategoryOrderAdapter adapter = categoryAdapter;
        // position 0 is the header of the displayed categories
        if (position > 0 && position < adapter.items.size()) {
            adapter.items.remove(position);
            adapter.notifyItemRemoved(position);
        }
        categoryPresenter.deleteCategory(category);
    }

    /**
     * Uses cancel on the stored dialog; the reference itself is kept.
     */
    final void dismissDialog() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for 2002, the code used in onCategoryAdded, and only RESULT_OK are handled,
        // so a cancelled chooser leaves the data unchanged.
        if (requestCode == 2002 && resultCode == Activity.RESULT_OK) {
            Category category = (Category) data.getSerializableExtra("key_category");
            ArrayList selectedApps = data.getParcelableArrayListExtra("key_selected_apps");
            categoryPresenter.saveCategoryApps(category, selectedApps);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public final void refreshView() {
        final Context context = getActivity();
        try {
            if (context != null) {
                final PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    final Intent mStartActivity = packageManager.getLaunchIntentForPackage(context.getPackageName());
                    if (mStartActivity != null) {
                        // CLEAR_TOP makes the relaunched activity start with no activities left
                        // above it.
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        final int mPendingIntentId = 223344;
                        // FLAG_CANCEL_CURRENT drops any pending intent with the same request id
                        // before this one is created.
                        final PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity,
                                PendingIntent.FLAG_CANCEL_CURRENT);
                        final AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        // The alarm fires 100 ms after now on the wall clock. It has to be set
                        // before System.exit, or nothing would relaunch the app.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                        System.exit(0);
                    } else {
                        Log.e("JumpRouter", "Was not able to restart application, mStartActivity null");
                    }
                } else {
                    Log.e("JumpRouter", "Was not able to restart application, PM null");
                }
            } else {
                Log.e("JumpRouter", "Was not able to restart application, Context null");
            }
        } catch (Exception ex) {
            Log.e("JumpRouter", "Was not able to restart application");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // containerView is assigned in onCreateView, which runs before this method, so the lookup
        // relies on that order.
        settingListView = containerView.findViewById(R.id.all_apps_category_listview);
        categoryAdapter = new CategoryOrderAdapter(getActivity(), settingListView);
        settingListView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        settingListView.setAdapter(categoryAdapter);
        // Removing asks for confirmation or refuses at the minimum count, adding asks the data
        // source for a new id, and reordering is saved through the presenter.
        categoryAdapter.callback = new CategoryOrderAdapter.CategoryOrderCallback() {
            @Override
            public void onCategoryRemoved(int index, Category category) {
                if (categoryAdapter.getItemCount() <= minCategoryCount) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.all_apps_setting_min_category_limit, Toast.LENGTH_SHORT).show();
                } else {
                    dismissDialog();
                    // The red positive button calls deleteCategory with the index and category
                    // captured when the request was made.
                    dialog = CustomDialog.create(new CustomDialog.DialogBuilder(getActivity()).setTitle(R.string.delete_category_dialog_title).setMessage(getResources().getString(R.string.delete_category_dialog_content)).setNegativeButton(R.string.cancel_action, v -> onDialogCancelClick(v)).setColoredPositiveButton(R.string.delete, R.color.all_apps_color_filter_red, v -> deleteCategory(index, category, v)).setDimAmount(0.3f).params);
                    dialog.show();
                }
            }

            @Override
            public void onAddClicked() {
                CategoryPresenter presenter = categoryPresenter;
                // Only a positive id is used. It becomes a Category with an empty name and is
                // routed through presenter.view, which is this fragment, to onCategoryAdded to
                // open the app chooser. With an id of zero or less, no category is added.
                int cateId = presenter.dataSource.getCurrentCategoryId();
                if (cateId > 0) {
                    Category category = new Category(cateId, "");
                    presenter.view.onCategoryAdded(category);
                    return;
                }
                new Exception("generate cateId failed");
            }

            @Override
            public void onCategoriesChanged(List<Category> displayCategories, List<Category> hiddenCategories) {
                categoryPresenter.saveCategoryOrder(displayCategories, hiddenCategories);
            }
        };
        LayoutInflater.from(getActivity()).inflate(R.layout.layout_split_line, null, false);
        CategoryOrderAdapter adapter = categoryAdapter;
        RecyclerView listView = settingListView;
        // The divider builder takes the color from resources and also draws a line after the last
        // row. Each item's inset comes from CategoryItemOffsetProvider reading the adapter. The
        // cast is valid because the builder was created as an InsetBuilder.
        FlexibleDividerDecoration.DecorationBuilder builder = new InsetDividerDecoration.InsetBuilder(adapter.context);
        int dividerColor = ContextCompat.getColor(builder.context, R.color.divider_line_color);
        builder.color(dividerColor);
        InsetDividerDecoration.InsetBuilder dividerBuilder = ((InsetDividerDecoration.InsetBuilder) builder).showLastDivider();
        dividerBuilder.offsetProvider = new CategoryItemOffsetProvider(adapter);
        listView.addItemDecoration(dividerBuilder.build());
        // The presenter is created after the adapter and list are ready, so showCategories finds
        // the adapter in place whenever loadCategories delivers data.
        CategoryDataSource source = AppCategoryManager.sInstance.getCategoryModel();
        categoryPresenter = new CategoryPresenter(source);
        categoryPresenter.view = this;
        categoryPresenter.loadCategories();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the presenter created in onViewCreated once the fragment leaves its activity.
        categoryPresenter.release();
    }

    @Override
    public final void onCategoryRemoved(Category category) {
        // Only reports the deletion to analytics; the list row is removed in deleteCategory.
        EventBuilder.create("Edit_App_Group").addParam("type", "delete_tag").addParam("tag_name", category.cateName).send();
        CategoryReporter.logCategoryAction("delete_tag", category.cateName);
    }

    @Override
    public final void onCategoryAdded(Category category) {
        // Starts with an empty preselection; the result comes back in onActivityResult under
        // request code 2002.
        startActivityForResult(CategoryAppsChooseActivity.createIntent(getActivity(), new ArrayList<>(), category), 2002);
    }

    @Override
    public final void onCategoryUpdated(Category category) {
        EventBuilder.create("Edit_App_Group").addParam("type", "add_tag").addParam("tag_name", category.cateName).send();
        CategoryReporter.logCategoryAction("add_tag", category.cateName);
        // Reloads from the presenter so the list shows the category after its apps are saved.
        categoryPresenter.loadCategories();
    }

    @Override
    public final void showCategories(List<ListItem> displayCategories, List<ListItem> hiddenCategories) {
        CategoryOrderAdapter adapter = categoryAdapter;
        adapter.items = new ArrayList<>();
        adapter.items.add(adapter.displayTitleItem);
        adapter.items.addAll(displayCategories);
        adapter.items.add(adapter.hiddenTitleItem);
        adapter.items.addAll(hiddenCategories);
        adapter.notifyDataSetChanged();
    }
}
