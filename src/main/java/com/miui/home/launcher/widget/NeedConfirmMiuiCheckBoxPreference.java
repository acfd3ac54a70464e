/*
 * Wraps a checkbox preference so that a click can open a confirm dialog at the bottom of the
 * screen before the checked state changes. Callers set confirmOnCheck or confirmOnUncheck and
 * build the matching dialog with initCheckDialog or initUncheckDialog. onClick looks at the
 * current checked state and a show counter kept for each direction, then either shows that dialog
 * or toggles at once. The dialog's positive button performs the toggle by calling the parent
 * onClick, and its negative button only dismisses the dialog. Both init methods need an Activity
 * context, otherwise no dialog is built.
 */
package com.miui.home.launcher.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.miui.home.launcher.dialog.CustomDialog;
import com.mi.android.globallauncher.commonlib.ui.widget.MiuiCheckBoxPreference;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 打开和关闭复选框时候弹窗confirmDialog
 */
public class NeedConfirmMiuiCheckBoxPreference extends MiuiCheckBoxPreference {
    /**
     * Kept so the init methods can check that it is an Activity and build their dialogs with it.
     */
    private Context context;
    public boolean confirmOnUncheck;//点击未选中的时候弹框确认
    private ConfirmDialogParams uncheckParams;
    /**
     * Number of times onClick has shown the uncheck dialog; it is compared with
     * uncheckParams.maxCount and is never reset inside this object.
     */
    private int uncheckCount = 0;
    /**
     * Null until initUncheckDialog runs with an Activity context; a click that needs it while it
     * is null logs and returns without toggling.
     */
    private CustomDialog uncheckDialog;
    public boolean confirmOnCheck;//点击选中的时候弹框确认
    /**
     * Number of times onClick has shown the check dialog; it is compared with checkParams.maxCount
     * and is never reset here.
     */
    private int checkCount = 0;
    private ConfirmDialogParams checkParams;
    /**
     * Null until initCheckDialog runs with an Activity context; a click that needs it while it is
     * null logs and returns without toggling.
     */
    private CustomDialog checkDialog;


    public NeedConfirmMiuiCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    public NeedConfirmMiuiCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public NeedConfirmMiuiCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * With a non-Activity context both params and dialog stay unset, so a click that asks for
     * confirmation in this direction then does nothing.
     */
    public final void initUncheckDialog(final ConfirmDialogParams params) {
        if (!(context instanceof Activity)) {
            Log.e("NeedConfirmMiuiCheckBoxPreference", "context not instanceof Activity!");
            return;
        }
        this.uncheckParams = params;
        // The dialog uses a dim of 0.6 and bottom gravity, and the four int fields of params
        // supply its title, message and button texts.
        uncheckDialog = CustomDialog.create(new CustomDialog.DialogBuilder(context)
                .setDimAmount(0.6f)
                .setGravity(Gravity.BOTTOM)
                .setTitle(params.title)
                .setMessage(params.message)
                .setPositiveButton(params.positiveText, (view) -> {onUncheckConfirm(view);})
                .setNegativeButton(params.negativeText, (view) -> {onUncheckCancel(view);})
                .params);
    }

    @SensorsDataInstrumented
    private void onUncheckConfirm(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        // Runs the parent click handling, which performs the toggle that onClick held back.
        super.onClick();
    }

    @SensorsDataInstrumented
    private void onUncheckCancel(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        // Only dismisses the dialog, so the checked state stays as it was.
        uncheckDialog.dismiss();
    }


    public final void initCheckDialog(final ConfirmDialogParams params) {
        if (!(context instanceof Activity)) {
            Log.e("NeedConfirmMiuiCheckBoxPreference", "context not instanceof Activity!");
            return;
        }
        // Params are stored only after the Activity check passes, so a failed init leaves onClick
        // treating this direction as unlimited.
        this.checkParams = params;
        checkDialog = CustomDialog.create(new CustomDialog.DialogBuilder(context)
                .setDimAmount(0.6f)
                .setGravity(Gravity.BOTTOM)
                .setTitle(params.title)
                .setMessage(params.message)
                .setPositiveButton(params.positiveText, (view) -> {onCheckConfirm(view);})
                .setNegativeButton(params.negativeText, (view)-> {onCheckCancel(view);})
                .params);
    }


    @SensorsDataInstrumented
    private void onCheckConfirm(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        super.onClick();
    }

    @SensorsDataInstrumented
    private void onCheckCancel(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        checkDialog.dismiss();
    }


    /**
     * 对话框参数 信息
     */
    public final static class ConfirmDialogParams {
        public int title;
        public int message;
        public int positiveText;
        public int negativeText;
        /**
         * A value of -1 means no limit; any other value caps how many times onClick shows the
         * dialog, so 0 means it is never shown.
         */
        public int maxCount = -1;//confirm显示的最大次数 默认-1 无限制


        /**
         * 需要弹出确认对话框的选择框
         *
         * @param title        对话框标题
         * @param message      对话框信息
         * @param positiveText 对话框确认按钮文本
         * @param negativeText 对话框取消按钮文本
         * @param maxCount     确认对话框弹出的最大次数
         */
        public ConfirmDialogParams(int title, int message, int positiveText, int negativeText, int maxCount) {
            this.title = title;
            this.message = message;
            this.positiveText = positiveText;
            this.negativeText = negativeText;
            this.maxCount = maxCount;
        }
    }



    @Override
    protected void onClick() {
        // The check direction is tested first and the uncheck direction second. For example, with
        // confirmOnCheck set and maxCount 2, the first two clicks on an unchecked box show the
        // dialog and raise checkCount to 1 and then 2, and the third click toggles at once.
        boolean showCheckDialog = false;
        boolean showUncheckDialog = false;
        if (confirmOnCheck && !isChecked()) {
            // Null params or a maxCount of -1 take the else branch, so the dialog is wanted on
            // every such click.
            if (checkParams != null && checkParams.maxCount != -1) {
                if (checkCount < checkParams.maxCount) {
                    showCheckDialog = true;
                    // The count rises when the dialog is shown, not when the user confirms, so a
                    // cancelled dialog also uses up one of the allowed showings.
                    checkCount++;
                }
            } else {
                showCheckDialog = true;
            }
        }

        if (showCheckDialog) {
            if (checkDialog == null) {
                Log.e("NeedConfirmMiuiCheckBoxPreference", "you must exe initConfirmDialog() first! ");
                return;
            }
            checkDialog.show();
            // Returning skips the direct toggle at the end; the toggle now happens only through
            // the dialog's positive button.
            return;
        }

        if (confirmOnUncheck && isChecked()) {
            if (uncheckParams != null && uncheckParams.maxCount != -1) {
                if (uncheckCount < uncheckParams.maxCount) {
                    showUncheckDialog = true;
                    uncheckCount++;
                }
            } else {
                showUncheckDialog = true;
            }
        }

        // Without a dialog to show, the click toggles at once. That happens when the flag is off,
        // when the count has reached maxCount, or when the state does not match the direction.
        if (showUncheckDialog) {
            if (uncheckDialog == null) {
                Log.e("NeedConfirmMiuiCheckBoxPreference", "you must exe initConfirmDialog() first! ");
                return;
            }
            uncheckDialog.show();
        } else {
            super.onClick();
        }
    }
}
