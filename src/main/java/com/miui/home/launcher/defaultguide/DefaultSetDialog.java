/*
 * Builds the bottom-anchored confirmation dialog for the set-default flow and maps numeric source
 * codes to analytics names. The show listener and the confirm button each log an event tagged with
 * getSourceName(sourceFrom). The confirm handler runs the caller's listener before dismissing.
 * DefaultLauncherPresenter also uses getSourceName for its own event.
 */
package com.miui.home.launcher.defaultguide;

import android.view.Gravity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mi.launcher.analytics.EventBuilder;
import com.miui.home.R;
import com.miui.home.launcher.dialog.CustomDialog;

/**
 * Factory for creating the set-default confirmation dialog.
 */
public final class DefaultSetDialog {

    /**
     * Outside touches do not close the dialog, so only the back key cancels it. A null or empty
     * clearMsg hides the message view.
     */
    public static CustomDialog createSetDefaultDialog(Context context, int sourceFrom, String clearMsg, final View.OnClickListener onConfirm) {
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(context).setGravity(Gravity.BOTTOM).setLayoutRes(R.layout.dialog_set_default).setDimAmount(0.6f);
        DialogInterface.OnShowListener showListener = d -> onDialogShown(sourceFrom, d);
        // The show listener is placed in the params before create, so the dialog is built with it
        // attached.
        builder.params.onShowListener = showListener;

        CustomDialog dialog = CustomDialog.create(builder.params);
        dialog.setCanceledOnTouchOutside(false);

        TextView setDefaultBtn = dialog.contentView.findViewById(R.id.btn_ok);
        TextView clearMsgView = dialog.contentView.findViewById(R.id.text_clear_msg);

        setDefaultBtn.setOnClickListener(v -> onConfirmClicked(sourceFrom, onConfirm, dialog, v));

        if (TextUtils.isEmpty(clearMsg)) {
            clearMsgView.setVisibility(View.GONE);
        } else {
            clearMsgView.setVisibility(View.VISIBLE);
            clearMsgView.setText(clearMsg);
        }

        return dialog;
    }

    private static void onConfirmClicked(int sourceFrom, final View.OnClickListener onConfirm, CustomDialog dialog, View v) {
        EventBuilder.create("Set_Default_Confirm").addParam("source", getSourceName(sourceFrom)).send();

        // The caller's flow starts before dismiss. The dismiss then triggers the presenter's
        // dismiss listener, not its cancel listener.
        onConfirm.onClick(v);
        dialog.dismiss();
    }

    private static void onDialogShown(int sourceFrom, DialogInterface d) {
        EventBuilder.create("Set_Default_Show").addParam("source", getSourceName(sourceFrom)).send();
    }

    /**
     * For example, 2 (DailyDefaultObserver) maps to "every_day" and 1 (FirstGuideObserver) to
     * "after_clean". Any unlisted code maps to "unknown".
     */
    public static String getSourceName(int from) {
        switch (from) {
        case 1:
            return "after_clean";
        case 2:
            return "every_day";
        case 9:
            return "setting_page";
        default:
            return "unknown";
        }
    }
}
