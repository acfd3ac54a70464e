/*
 * Builds a dimmed list dialog whose items come from a string-array resource. Because the list
 * layout is passed as a custom layoutRes, CommonDialog.Builder wires none of its views, so
 * showListDialog finds the cancel button, title and list itself after create(). Item clicks go
 * through ChoiceAdapter to the caller's listener, and only the cancel button dismisses.
 */
package com.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.R;

public final class DialogUtils {
    public static CommonDialog showListDialog(Context context, int arrayRes, final DialogInterface.OnClickListener itemClickListener) {
        String[] items = context.getResources().getStringArray(arrayRes);
        final ChoiceAdapter adapter = new ChoiceAdapter(context, R.layout.common_dialog_list_item, R.id.text, items);

        CommonDialog.Builder builder1 = new CommonDialog.Builder(context);
        builder1.params.layoutRes = (R.layout.common_list_dialog);
        CommonDialog.Builder builder = builder1
                .dim();

        CommonDialog dialog = builder.create();
        // findViewById works straight after create() because create() has already set the content
        // view.
        TextView okText = dialog.findViewById(R.id.btn_cancel);
        okText.setText(android.R.string.cancel);
        View title = dialog.findViewById(R.id.title);

        // TextUtils.isEmpty returns true for null, so this branch always hides the title.
        if (TextUtils.isEmpty(null)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
        }
        ListView list = dialog.findViewById(R.id.list);
        list.setAdapter(adapter);
        adapter.listener = itemClickListener;

        dialog.findViewById(R.id.btn_cancel).setOnClickListener((view) -> dismissOnClick(dialog, view));
        return dialog;
    }

    private static void dismissOnClick(CommonDialog dialog, View clickedView) { dialog.dismiss(); }

    static final class ChoiceAdapter extends ArrayAdapter {
        DialogInterface.OnClickListener listener;

        ChoiceAdapter(Context context, int resource, int textViewResourceId, Object[] objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            View itemView = super.getView(position, convertView, parent);
            // The click listener is set again on every getView call, including recycled views, so
            // the captured position always matches the row currently shown.
            itemView.setOnClickListener((view) -> dispatchItemClick(position, view));
            return itemView;
        }

        private void dispatchItemClick(int position, View view) {
            // The listener receives null as its DialogInterface and only the item position, and
            // the dialog stays open after an item click.
            listener.onClick(null, position);
        }
    }

}
