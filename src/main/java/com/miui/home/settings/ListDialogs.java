/*
 * Builds a single-choice list dialog on top of CustomDialog. createListDialog picks a one-line or
 * two-line row layout depending on whether secondary texts are given, wraps the matching per-row
 * binding in an ItemBinder, and hands the primary texts to ListDialogAdapter. For each row the
 * adapter lets ArrayAdapter put the primary text into R.id.text, then the binder asks the
 * ActiveChecker whether that index is the current choice and sets the checked state and arrow.
 * Tapping a row passes the dialog and row index to the listener and then dismisses; the cancel
 * button only dismisses.
 */
package com.miui.home.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.dialog.CustomDialog;

public final class ListDialogs {
    /**
     * primaryText and secondaryText are read at the same position, so secondaryText must hold at
     * least as many entries as primaryText. With a null listener, tapping a row neither reports
     * nor closes the dialog.
     */
    final public static CustomDialog createListDialog(Context host, int title, String[] primaryText, String[] secondaryText,
                                                      ActiveChecker checker, DialogInterface.OnClickListener listener) {
        // With secondaryText null the single-line layout is used and only the text and arrow views
        // are bound; otherwise R.id.text_summary is filled as well.
        int layoutId = secondaryText != null ? R.layout.string_dialog_two_line_item : R.layout.setting_scrollbar_item;
        ItemBinder binder = secondaryText != null
                ? (view, i) -> bindTextItem(checker, host, secondaryText, view, i)
                : (view, i) -> bindSimpleItem(checker, host, view, i);
        ListDialogAdapter adapter = new ListDialogAdapter(host, layoutId, primaryText, listener, binder);
        CustomDialog.DialogBuilder dialogBuilder = new CustomDialog.DialogBuilder(host);
        dialogBuilder.setLayoutRes(R.layout.layout_list_dialog).setDimAmount(0.2f);
        // The title, cancel button and list are looked up on the created dialog, so
        // layout_list_dialog must contain all three ids.
        CustomDialog dialog = CustomDialog.create(dialogBuilder.params);
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        ((TextView) dialog.findViewById(R.id.btn_cancel)).setText(android.R.string.cancel);
        ((ListView) dialog.findViewById(R.id.list)).setAdapter(adapter);
        adapter.clickListener = listener;
        // The adapter is built before the dialog exists, so the dialog is attached here; row
        // clicks pass it to the listener and dismiss it.
        adapter.dialog = dialog;
        dialog.findViewById(R.id.btn_cancel).setOnClickListener((view) -> dismissDialog(dialog, view));
        return dialog;
    }

    private static void bindTextItem(ActiveChecker checker, Context context, String[] summaryText, View view, int i) {
        bindItemState(view, i, checker, context);
        ((CheckedTextView) view.findViewById(R.id.text_summary)).setText(summaryText[i]);
    }

    private static void bindSimpleItem(ActiveChecker checker, Context context, View view, int position) {
        bindItemState(view, position, checker, context);
    }

    private static void dismissDialog(CustomDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Both R.id.text and R.id.right_arrow must exist in each row layout. For example, if the
     * checker returns true only for index 1, row 1 is checked with a visible arrow and row 0 is
     * unchecked with its arrow hidden.
     */
    private static void bindItemState(View view, int pos, ActiveChecker checker, Context host) {
        boolean status = checker.isActive(pos);
        CheckedTextView text = (CheckedTextView) view.findViewById(R.id.text);
        CheckedTextView rightArrow = (CheckedTextView) view.findViewById(R.id.right_arrow);
        text.setChecked(status);
        text.setTextColor(ContextCompat.getColorStateList(host, R.color.list_dialog_text_color));
        // INVISIBLE rather than GONE keeps the arrow's space, so checked and unchecked rows keep
        // the same width.
        rightArrow.setVisibility(status ? View.VISIBLE : View.INVISIBLE);
    }

    public static CustomDialog createListDialog(Context context, int titleId, String[] texts, ActiveChecker checker, DialogInterface.OnClickListener clickListener) {
        return createListDialog(context, titleId, texts, null, checker, clickListener);
    }

    /**
     * It may return true for no index, in which case no row appears checked.
     */
    interface ActiveChecker {
        boolean isActive(int index);
    }

    interface ItemBinder {
        void bindItem(View item, int pos);
    }

    final static class ListDialogAdapter extends ArrayAdapter {
        DialogInterface.OnClickListener clickListener;
        ItemBinder itemBinder;
        Dialog dialog;

        ListDialogAdapter(Context host, int resId, Object[] texts, DialogInterface.OnClickListener listener, ItemBinder binder) {
            super(host, resId, R.id.text, texts);
            this.itemBinder = binder;
            this.clickListener = listener;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // ArrayAdapter may hand back a recycled convertView with the new text. The binder then
            // resets the checked state for this position, so a recycled row does not keep a
            // previous row's selection.
            View rootView = super.getView(position, convertView, parent);
            itemBinder.bindItem(rootView, position);
            ListDialogAdapter dialog = this;
            // The click listener is set again on every bind and captures this position, replacing
            // any listener a recycled view still held.
            rootView.setOnClickListener((view) -> dialog.onItemClicked(position, view));
            return rootView;
        }

        private void onItemClicked(int position, View view) {
            if (clickListener != null) {
                clickListener.onClick(dialog, position);
                dialog.dismiss();
            }
        }
    }
}
