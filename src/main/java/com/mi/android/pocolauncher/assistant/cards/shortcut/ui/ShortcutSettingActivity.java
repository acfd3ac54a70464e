/*
 * Screen for editing the shortcut card. A top grid (editAdapter, in delete mode) shows the current
 * selection, and a lower list (allAdapter) offers items to add. An app can also be added through
 * PickAppActivity. Every add or remove updates ShortcutCardManager first and then the matching
 * adapter; list-driven adds and grid removals also send an analytics event. When the grid reports
 * a new item order, the manager's list is replaced, saved as JSON to ShortcutPreferences, and the
 * registered card is notified. Two background loads fill the grid and the list, and all
 * subscriptions share disposables2, which is cleared in onDestroy.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.ui;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.globallauncher.commonlib.base.BaseActivity;
import com.mi.android.globallauncher.commonlib.util.GsonUtils;
import com.mi.android.globallauncher.commonlib.util.PermissionUtils;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.shortcut.ShortcutPreferences;
import com.mi.android.pocolauncher.assistant.cards.shortcut.adapter.ShortcutAdapter;
import com.mi.android.pocolauncher.assistant.cards.shortcut.adapter.ShortcutCardAdapter;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.DataChangeListener;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.ShortcutItem;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.ShortcutJsonModel;
import com.mi.android.pocolauncher.assistant.cards.shortcut.util.ShortcutUtil;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.mi.launcher.analytics.EventBuilder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ShortcutSettingActivity extends BaseActivity {
    /**
     * Request code for PickAppActivity, checked in onActivityResult.
     */
    private static int REQUEST_PICK_APP = 10086;
    private RecyclerView allRecyclerView;
    private RecyclerView editRecyclerView;
    ShortcutCardAdapter allAdapter;
    ShortcutAdapter editAdapter;
    private boolean darkMode;
    private ImageView backButton;
    private TextView titleView;
    private TextView tipView;
    private View container;
    private final String storagePermission = "android.permission.READ_EXTERNAL_STORAGE";
    /**
     * Shared by both adapters and the two initial loads; cleared in onDestroy.
     */
    private io.reactivex.disposables.CompositeDisposable disposables2;

    public static void launch(Context context) {
        Intent intent = new Intent(context, ShortcutSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_shortcut_setting);
        container = findViewById(R.id.container);
        darkMode = SystemUtil.isLauncherInDarkMode();
        // The wallpaper is used as the background only when storage can be read. Otherwise
        // permission is requested and a color is shown until onRequestPermissionsResult can apply
        // the wallpaper.
        if (PermissionUtils.hasPermission(this, storagePermission)) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            Drawable wallpaper = wallpaperManager.getDrawable();
            container.setBackground(wallpaper);
        } else {
            PermissionUtils.requestPermissions(this, new String[]{storagePermission});
            if (!SystemUtil.isLauncherInDarkMode() && darkMode) {
                container.setBackgroundResource(R.color.ms_main_text_light);
            } else {
                container.setBackgroundResource(R.color.ms_main_text_dark);
            }
        }

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this::onBackClicked);

        titleView = (TextView) findViewById(R.id.title);
        tipView = (TextView) findViewById(R.id.tip_text);

        disposables2 = new io.reactivex.disposables.CompositeDisposable();

        editRecyclerView = (RecyclerView) findViewById(R.id.edit_recyclerview);
        int gridNumber = getResources().getInteger(R.integer.ms_integer_shortcut_grid_number);
        GridLayoutManager layout = new GridLayoutManager(this, gridNumber);
        editRecyclerView.setLayoutManager(layout);
        editAdapter = new ShortcutAdapter(this, ShortcutAdapter.Mode.DEL_EDIT, disposables2, editRecyclerView);
        // A removal is allowed only while more than one item remains. For example, with 2 items
        // one can be removed, and with 1 item none can, so the grid is never emptied here.
        editAdapter.limitChecker = new ShortcutAdapter.ItemLimitChecker() {
            @Override
            public final boolean canRemoveItem() {
                return editAdapter.getDataSize() > 1;
            }
        };
        editAdapter.changeListener = new ShortcutAdapter.ChangeListener() {
            @Override
            public final void onItemRemoved(int position, ShortcutItem item) {
                super.onItemRemoved(position, item);
                // Updates the manager before redrawing the lower list, so its rows are drawn
                // against the reduced selection.
                ShortcutCardManager.InstanceHolder.getInstance().removeItem(ShortcutSettingActivity.this, item);
                allAdapter.notifyDataSetChanged();
                String itemName;
                // Analytics name: widgets use their label resource name. Other items use the
                // package, a dot, and then the resolved label, falling back to the label resource
                // name. For example, package "a.b" with label "Mail" gives "a.b.Mail", and no
                // package gives "Mail".
                if (item.isWidget()) {
                    itemName = item.getLabelResName();
                } else {
                    StringBuilder itemNameBuilder = new StringBuilder();
                    if (!TextUtils.isEmpty(item.getPackageName())) {
                        itemNameBuilder.append(item.getPackageName());
                    }
                    if (!TextUtils.isEmpty(item.getLabelResName())) {
                        if (!TextUtils.isEmpty(itemNameBuilder.toString())) {
                            itemNameBuilder.append(".");
                        }
                        String label = ShortcutUtil.getItemLabel(ShortcutSettingActivity.this, item);
                        itemNameBuilder.append(TextUtils.isEmpty(label) ? item.getLabelResName() : label);
                    }
                    itemName = itemNameBuilder.toString();
                }
                "removeItem: ".concat(String.valueOf(itemName));
                EventBuilder b = EventBuilder.create("MS_Shortcut_edit")
                        .addParam("action", 2)// remove
                        .addParam("name", itemName);
                b.send();
            }

            @Override
            public final void onItemsChanged(List<ShortcutItem> data) {
                // Called with the grid's full list; it replaces the manager's items in place, so
                // other holders of m.items see the new order.
                super.onItemsChanged(data);
                ShortcutCardManager m = ShortcutCardManager.InstanceHolder.getInstance();
                m.items.clear();
                m.items.addAll(data);
                // Saves the whole list so the selection survives a restart.
                ShortcutPreferences.saveItemsJson(GsonUtils.toJson(m.items));
                // The reference is weak, so no card may be registered; when one is, code 3 makes
                // ShortCutCardView reload its items.
                DataChangeListener listener = m.listenerRef != null ? m.listenerRef.get() : null;
                if (listener != null) {
                    listener.onDataChanged(3);
                }
            }
        };
        editRecyclerView.setAdapter(editAdapter);

        allRecyclerView = (RecyclerView) findViewById(R.id.all_recyclerview);
        LinearLayoutManager l = new LinearLayoutManager(this);
        allRecyclerView.setNestedScrollingEnabled(false);
        l.setOrientation(RecyclerView.VERTICAL);
        allRecyclerView.setLayoutManager(l);

        allAdapter = new ShortcutCardAdapter(this, disposables2);
        // Adding from the list is allowed only while the edit grid exists and is not full.
        allAdapter.countListener = new ShortcutAdapter.ItemLimitChecker() {
            @Override
            public final boolean canAddItem() {
                return editAdapter != null && !editAdapter.isFull();
            }
        };
        // The list's add button opens the app picker (see onAddClicked).
        allAdapter.addClickListener = this::onAddClicked;
        allAdapter.itemListener = new ShortcutAdapter.ChangeListener() {
            @Override
            public final void onItemAdded(int position, ShortcutItem item) {
                super.onItemAdded(position, item);
                ShortcutCardManager m = ShortcutCardManager.InstanceHolder.getInstance();
                // The manager is updated before the grid, as in removal; action 1 below marks an
                // add.
                m.addItem(ShortcutSettingActivity.this, item);
                editAdapter.addItem(item);
                String itemName;
                if (item.isWidget()) {
                    itemName = item.getLabelResName();
                } else {
                    StringBuilder itemNameBuilder = new StringBuilder();
                    if (!TextUtils.isEmpty(item.getPackageName())) {
                        itemNameBuilder.append(item.getPackageName());
                    }
                    if (!TextUtils.isEmpty(item.getLabelResName())) {
                        if (!TextUtils.isEmpty(itemNameBuilder.toString())) {
                            itemNameBuilder.append(".");
                        }
                        String label = ShortcutUtil.getItemLabel(ShortcutSettingActivity.this, item);
                        itemNameBuilder.append(TextUtils.isEmpty(label) ? item.getLabelResName() : label);
                    }
                    itemName = itemNameBuilder.toString();
                }
                " addItem: ".concat(String.valueOf(itemName));
                EventBuilder b = EventBuilder.create("MS_Shortcut_edit")
                        .addParam("action", 1)// add
                        .addParam("name", itemName);
                b.send();
            }
        };
        allRecyclerView.setAdapter(allAdapter);

        // Colors are fixed at creation from the launcher's dark mode and are not updated
        // afterwards.
        editAdapter.darkMode = darkMode;
        ColorStateList mainTextColor;
        if (darkMode) {
            mainTextColor = getResources().getColorStateList(R.color.ms_main_text_dark);
        } else {
            mainTextColor = getResources().getColorStateList(R.color.ms_main_text_light);
        }
        ColorStateList subTextColor;
        if (darkMode) {
            subTextColor = getResources().getColorStateList(R.color.ms_sub_text_dark);
        } else {
            subTextColor = getResources().getColorStateList(R.color.ms_sub_text_light);
        }
        titleView.setTextColor(mainTextColor);
        backButton.setImageTintList(mainTextColor);
        tipView.setTextColor(subTextColor);

        // Both loads run on the Schedulers.computation() scheduler and are delivered on the main
        // thread. Failures go to the handlers below.
        Observable<List<ShortcutItem>> selected = Observable.fromCallable((Callable<List<ShortcutItem>>) ShortcutSettingActivity::loadSelected)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation()).cache().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        // cache() replays the loaded list to any later subscriber without reloading. setEditList
        // fills the grid with the manager's current items.
        addDisposable(selected.subscribe((Consumer<List<ShortcutItem>>) this::setEditList, t -> onSelectedError(t)));

        // The lower list merges the shortcut JSON model, or an empty list when none loads, with
        // the manager's shortcut parents.
        Observable<List> all = Observable.fromCallable((Callable<List>) ShortcutSettingActivity::finishSafely)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation()).cache().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        addDisposable(all.subscribe((Consumer<List>) this::setAllList, t -> onAllError(t)));
    }

    @SensorsDataInstrumented
    private void onBackClicked(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionUtils.hasPermission(this, storagePermission)) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            Drawable wallpaper = wallpaperManager.getDrawable();
            container.setBackground(wallpaper);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_APP && resultCode == RESULT_OK) {
            // Reads the ShortcutItem that PickAppActivity.onAppSelected stored; a missing item is
            // ignored.
            ShortcutItem result = (ShortcutItem) data.getParcelableExtra("key_selected_app");
            if (result == null) {
                return;
            }
            ShortcutCardManager m = ShortcutCardManager.InstanceHolder.getInstance();
            // No limit check is needed here, because onAddClicked checks isFull before opening the
            // picker. Unlike list adds, no analytics event is sent.
            m.addItem(this, result);
            editAdapter.addItem(result);
        }
    }

    @SensorsDataInstrumented
    private void onAddClicked(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        // When the grid is full, a toast is shown instead of opening the picker.
        if (editAdapter.isFull()) {
            Toast.makeText(this, R.string.ms_can_not_add_more_item_tip, Toast.LENGTH_SHORT).show();
        } else {
            startActivityForResult(new Intent(this, PickAppActivity.class), REQUEST_PICK_APP);
        }
    }

    /**
     * Static, so it uses the controller's stored context; it runs on the computation scheduler.
     */
    private static List<ShortcutItem> loadSelected() {
        ShortcutCardManager m = ShortcutCardManager.InstanceHolder.getInstance();
        return m.getItems(AssistHolderController.getInstance().context);
    }

    private void setEditList(List<ShortcutItem> data) {
        editAdapter.updateItems(data);
    }

    /**
     * Runs on the computation scheduler and builds the lower list from the JSON model and the
     * manager's parents.
     */
    private static List finishSafely() {
        Context context = AssistHolderController.getInstance().context;
        ShortcutCardManager.InstanceHolder.getInstance();
        ShortcutCardManager.InstanceHolder.getInstance();
        ShortcutJsonModel model = ShortcutUtil.loadShortcutJsonModel(context);
        return ShortcutCardManager.mergeShortcutParents(model == null ? new ArrayList() : model.data,
                ShortcutCardManager.InstanceHolder.getInstance().getShortcutParents());
    }

    private void setAllList(List data) {
        allAdapter.setData(data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases WallpaperManager's cached wallpaper and disposes the loads, so a late result
        // cannot reach the adapters.
        WallpaperManager.getInstance(this).forgetLoadedWallpaper();
        allAdapter.hiddenAppsSource = null;
        disposables2.clear();
    }

    /**
     * Errors are swallowed; on failure the list keeps its previous contents.
     */
    private static void onAllError(Throwable t) {

    }

    /**
     * Errors are swallowed; on failure the grid keeps its previous contents.
     */
    private static void onSelectedError(Throwable t) {

    }
}
