package com.miui.home.launcher;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.miui.home.R;
import com.miui.home.launcher.drag.DragOptions;

/**
 * The content of an open folder: its editable title above the grid of its items. Items are
 * launched with a tap and dragged out with a long press; the folder is the drag source.
 */
public class Folder extends LinearLayout implements CellContainer {
    public static final int OPEN_ANIM_DURATION = 300;
    public static final int OPEN_ANIM_DURATION_IDLE = 200;
    public static final int CLOSE_ANIM_DURATION = 250;
    /**
     * The title a new folder is saved with; an empty title shows as the unnamed-folder string.
     */
    public static final String DEFAULT_FOLDER_NAME = "";
    public boolean isAnimating;
    private final EditText titleView;
    private final FolderGridView content;
    private FolderInfo info;
    private ShortcutAdapter2 adapter;
    Launcher launcher;

    /**
     * What a folder's item list tells the view showing it.
     */
    public interface FolderCallback {
        void refresh();

        void setTitle(CharSequence title);
    }

    public Folder(Context context) {
        this(context, null);
    }

    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        titleView = new EditText(context);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER);
        titleView.setBackground(null);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        titleView.setOnEditorActionListener((v, actionId, event) -> {
            finishTitleEditing();
            return true;
        });
        titleView.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                saveTitle();
            }
        });
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        content = new FolderGridView(context);
        content.setOnItemClickListener((parent, view, position, id) -> launcher.onClick(view));
        content.setOnItemLongClickListener((parent, view, position, id) -> !launcher.folderCling.menuShowing
                && (!(view instanceof ShortcutIcon) || ((ShortcutIcon) view).isEditMode()) && launcher.onLongClick(view));
        addView(content, new LayoutParams(getResources().getDimensionPixelSize(R.dimen.folder_content_width),
                LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows info's items; the folder shown before stops reporting to this view.
     */
    public void bind(FolderInfo info) {
        if (this.info != null && this.info.folderCallback == callback) {
            this.info.folderCallback = null;
        }
        this.info = info;
        info.folderCallback = callback;
        adapter = info.getAdapter(launcher);
        content.setAdapter(adapter);
        setTitle(info.getDisplayTitle(getContext()));
    }

    public FolderInfo getFolderInfo() {
        return info;
    }

    /**
     * The adapter of the shown folder's items.
     */
    public ShortcutAdapter2 getInfo() {
        return adapter;
    }

    public FolderGridView getContent() {
        return content;
    }

    public int getFolderSize() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * The open animation: the folder grows from 80% and fades in.
     */
    public void onOpen() {
        info.isSelected = true;
        content.setSelection(0);
        isAnimating = true;
        setScaleX(0.8f);
        setScaleY(0.8f);
        setAlpha(0.0f);
        animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(OPEN_ANIM_DURATION)
                .withEndAction(() -> isAnimating = false).start();
    }

    /**
     * Ends title editing and forgets the shown folder's selection.
     */
    public void onClose() {
        finishTitleEditing();
        if (info != null) {
            info.isSelected = false;
        }
        isAnimating = false;
    }

    /** How the folder's item tells this view to refresh its grid and its title. */
    private final FolderCallback callback = new FolderCallback() {
        @Override
        public void refresh() {
            Folder.this.refresh();
        }

        @Override
        public void setTitle(CharSequence title) {
            Folder.this.setTitle(title);
        }
    };

    public void refresh() {
        content.invalidateViews();
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public boolean isEditingTitle() {
        return titleView.hasFocus();
    }

    /**
     * Drops the focus of the title field (which saves the title) and hides the keyboard.
     */
    public void finishTitleEditing() {
        if (titleView.hasFocus()) {
            titleView.clearFocus();
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(titleView.getWindowToken(), 0);
        }
    }

    private void saveTitle() {
        if (info != null) {
            CharSequence title = titleView.getText().toString().trim();
            if (!TextUtils.equals(title, info.getDisplayTitle(getContext()))) {
                info.setTitle(title, launcher);
            }
        }
    }

    /**
     * Picks up the icon of an item; the icon stays hidden in the grid while it is dragged.
     */
    public boolean startDrag(View view) {
        if (!(view.getTag() instanceof ShortcutInfo)) {
            return false;
        }
        finishTitleEditing();
        adapter.draggingItem = (ShortcutInfo) view.getTag();
        adapter.dragging = true;
        if (launcher.dragController.startDrag(view, this, 1, new DragOptions())) {
            view.setVisibility(INVISIBLE);
            return true;
        }
        finishDrag();
        return false;
    }

    /**
     * Marks the item at position as dragged by a drag that the launcher starts itself.
     */
    public void startDragAt(int position) {
        if (position >= 0 && position < adapter.getCount()) {
            adapter.draggingItem = adapter.getItemAt(position);
            adapter.dragging = true;
        }
    }

    public void finishDrag() {
        adapter.dragging = false;
        adapter.draggingItem = null;
        adapter.notifyDataSetChanged();
    }

    /**
     * Takes an item that was dragged away out of the folder, its icon preview and its badge.
     */
    public void removeFromFolder(ShortcutInfo item) {
        info.removeItem(item);
        info.notifyContentChanged();
        if (info.folderIcon != null) {
            info.folderIcon.updatePreview();
        }
        launcher.updateFolderBadge(info);
    }

    /**
     * Items of this folder that the drop put elsewhere (their container changed) leave it; the
     * others show again where they were.
     */
    @Override
    public void onDropCompleted(DropTarget target, DragObject dragObject) {
        // The drop target exits after every drop: a drag that ends in the folder keeps it open.
        if (target == null || target == launcher.folderCling) {
            launcher.handler.removeCallbacks(launcher.closeFolderRunnable);
        }
        for (int i = 0; i < dragObject.getItemCount(); i++) {
            ItemInfo item = dragObject.getDragInfoAt(i);
            if (dragObject.getSourceContainerAt(i) == this && item instanceof ShortcutInfo && item.container != info.id) {
                removeFromFolder((ShortcutInfo) item);
            }
        }
        finishDrag();
    }
}
