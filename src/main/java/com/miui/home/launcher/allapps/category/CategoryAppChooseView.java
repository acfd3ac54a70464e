/*
 * Grid screen for choosing which apps belong to a category and renaming it. onFinishInflate builds
 * the recycler with a grid layout, the selection adapter and an AddCategoryAppsPresenter, whose
 * load result comes back through setData into the adapter. A separate header view supplies the
 * name. Its confirm action validates the name and the selection, then passes the category copy, a
 * name-changed flag and the selected keys to the ChooseListener. category always holds a copy, so
 * renaming it does not alter the caller's object.
 */
package com.miui.home.launcher.allapps.category;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.miui.home.R;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.LauncherConfig;
import com.miui.home.launcher.data.apps.AppCategoryManager;
import com.miui.home.launcher.util.ComponentKey;

import java.util.ArrayList;
import java.util.List;

public class CategoryAppChooseView extends LinearLayout implements SelectionCallback {
    public CategoryAppSelectAdapter adapter;
    private RecyclerView recyclerView;
    Category category;
    AddCategoryAppsPresenter presenter;
    private ChooseListener actionListener;
    /**
     * Keys of the apps in the category at open time. The activity passes them to loadApps as the
     * order reference for the selected section.
     */
    List<ComponentKey> selectedKeys;
    private CategoryAppChooseHeaderView headerView;

    public CategoryAppChooseView(Context context) {
        this(context, null);
    }

    public CategoryAppChooseView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CategoryAppChooseView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.recyclerView = (RecyclerView) this.findViewById(R.id.apps_list_view);
        this.adapter = new CategoryAppSelectAdapter(this.getContext());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.getContext(), LauncherConfig.getColumnCount());
        // Items of view type 0 take one cell; every other row spans the whole grid width.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public final int getSpanSize(int n) {
                // The position indexes adapter.items directly, so the lookup relies on the
                // adapter's item list matching what the RecyclerView shows.
                return CategoryAppChooseView.this.adapter.items.get(n).viewType == 0 ? 1 : LauncherConfig.getColumnCount();
            }
        });
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.recyclerView.setItemAnimator(null);
        // Tells RecyclerView that adapter changes do not alter its own size, so it skips
        // re-measuring itself on updates.
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setRecyclerListener(holder -> CategoryAppChooseView.onItemRecycled(holder));
        this.presenter = new AddCategoryAppsPresenter(new CategoryAppLoader(this.getContext()));
        // Load results from the presenter arrive in this view's setData.
        this.presenter.view = this;
    }

    public void setUp(Category category, List<ShortcutInfo> selectedApps, List<ShortcutInfo> unselectedApps) {
        ArrayList<ComponentKey> selectedKeys;
        selectedKeys = new ArrayList<ComponentKey>();
        // A null or empty list leaves selectedKeys as an empty list.
        if (selectedApps != null && selectedApps.size() > 0) {
            for (ShortcutInfo selectedApp : selectedApps) {
                ComponentKey componentKey = new ComponentKey();
                componentKey.updateFromAppInfo(selectedApp);
                selectedKeys.add(componentKey);
            }
        }
        this.selectedKeys = selectedKeys;
        this.setAppsSelection(category, selectedApps, unselectedApps);
    }

    public void setAppsSelection(Category category, List<ShortcutInfo> selectedApps, List<ShortcutInfo> unselectedApps) {
        // A fresh Category with the same id and name, so later renames stay local.
        this.category = new Category(category.cateId, category.cateName);
        this.setData(selectedApps, unselectedApps);
    }

    public void setCategoryEditHeadView(CategoryAppChooseHeaderView categoryAppChooseHeaderView) {
        headerView = categoryAppChooseHeaderView;
        headerView.setListener(new CategoryAppChooseHeaderView.HeaderListener() {
            @Override
            public final void onConfirm() {
                if (headerView.getText() == null) {
                    Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.category_cannot_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                String text = headerView.getText();
                // Whitespace-only names such as "   " are rejected with the same toast as empty
                // ones.
                if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
                    text = getContext().getString(R.string.category_cannot_empty);
                    Toast.makeText(getContext().getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean nameChanged = false;
                text = text.trim();
                // Only a changed name is checked for duplicates, so keeping the current name is
                // allowed. nameChanged tells the listener that the name changed.
                if (!text.equals(category.cateName)) {
                    // The trimmed name is checked against the category model with containsPackage;
                    // a hit aborts with the already-exists toast.
                    if (AppCategoryManager.sInstance.getCategoryModel().containsPackage(text)) {
                        Toast.makeText(getContext().getApplicationContext(), R.string.category_already_exists, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    nameChanged = true;
                }
                // At least one app must stay selected. The new name is applied to category only
                // once this check passes.
                if (adapter.getSelectedKeys().size() == 0) {
                    Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.category_choose_no_app_select_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                category.cateName = text;
                if (actionListener != null) {
                    // The listener receives the renamed copy, the flag and the adapter's current
                    // selection. Without a listener, confirm changes only the local copy's name.
                    actionListener.onSave(category, nameChanged, adapter.getSelectedKeys());
                }
            }

            @Override
            public final void onCancel() {
                if (actionListener != null) {
                    actionListener.onCancel();
                }
            }
        });
    }

    public void setActionListener(ChooseListener chooseListener) {
        this.actionListener = chooseListener;
    }

    @Override
    public final void setData(List<ShortcutInfo> selectedApps, List<ShortcutInfo> unselectedApps) {
        // Reached both from the presenter after loading and from setAppsSelection.
        adapter.setData(selectedApps, unselectedApps);
    }

    public final void scrollToTop() {
        if (recyclerView != null) {
            // recyclerView is assigned only in onFinishInflate, so this is a no-op before
            // inflation.
            recyclerView.scrollToPosition(0);
        }
    }

    public List<ShortcutInfo> getSelectedApps() {
        CategoryAppSelectAdapter adapter = this.adapter;
        List<ShortcutInfo> list = new ArrayList<>();
        // Builds a new list in the adapter's selection order on every call; the adapter's own list
        // is not exposed.
        for (CategoryAppSelectAdapter.AdapterItem item : adapter.selectedItems) {
            list.add(item.appInfo);
        }
        return list;
    }

    private static void onItemRecycled(RecyclerView.ViewHolder holder) {
    }

    public interface ChooseListener {
        /**
         * nameChanged is true only when the trimmed name differs from the name the category had
         * when opened.
         */
        void onSave(Category category, boolean nameChanged, ArrayList<ComponentKey> selectedKeys);

        void onCancel();
    }
}
