/*
 * Builds a dialog from a DialogParams: DialogBuilder fills the params by chained setters, and
 * create reads them to inflate either the caller's layout or the standard one, fill its texts and
 * buttons, and size and place the window. Every int field uses -1 for not set, so create tests
 * each one against -1 to decide what to show.
 */
package com.miui.home.launcher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.miui.home.R;

/**
 * The launcher's dialog: a full-width window at the given gravity (bottom by default) showing
 * either a caller's layout or the standard title, message and OK/Cancel layout. Build it with
 * {@link DialogBuilder} and {@link #create(DialogParams)}.
 */
public class CustomDialog extends Dialog {
    /**
     * The inflated layout, so callers can find their views in it.
     */
    public View contentView;

    /**
     * Package-private: code in other packages gets dialogs only through create.
     */
    CustomDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    /**
     * A layout given with setLayoutRes is shown as it is; otherwise the standard layout gets the
     * title, the message and the buttons that were set. A button runs its listener, if any, and
     * then dismisses the dialog.
     */
    public static CustomDialog create(final DialogParams params) {
        final CustomDialog dialog = new CustomDialog(params.context);
        LayoutInflater inflater = LayoutInflater.from(params.context);
        View layout;
        // With a caller layout, every title, message and button param is ignored; callers wire
        // those views themselves through contentView.
        if (params.layoutRes != -1) {
            layout = inflater.inflate(params.layoutRes, null);
        } else {
            layout = inflater.inflate(R.layout.common_dialog, null);

            TextView titleView = layout.findViewById(R.id.txt_title);
            if (params.titleRes != -1) {
                titleView.setText(params.titleRes);
            } else {
                titleView.setVisibility(View.GONE);
            }

            TextView messageView = layout.findViewById(R.id.txt_content);
            // A CharSequence message takes priority over messageRes when both are set.
            if (params.message != null) {
                messageView.setText(params.message);
            } else if (params.messageRes != -1) {
                messageView.setText(params.messageRes);
            } else {
                messageView.setVisibility(View.GONE);
            }

            int buttonCount = 0;
            // Only a button whose text was set is configured and made visible; an unset button
            // keeps whatever visibility the layout gives it.
            if (params.positiveText != -1) {
                ++buttonCount;
                TextView positiveButton = layout.findViewById(R.id.btn_ok);
                positiveButton.setText(params.positiveText);
                if (params.positiveColorRes != -1) {
                    positiveButton.setTextColor(ContextCompat.getColor(params.context, params.positiveColorRes));
                }
                // The lambda reads params.positiveListener when clicked, not when created, so
                // changing that field after create changes what the button runs.
                positiveButton.setOnClickListener(view -> onButtonClick(params.positiveListener, dialog, view));
                positiveButton.setVisibility(View.VISIBLE);
            }
            if (params.negativeText != -1) {
                ++buttonCount;
                TextView negativeButton = layout.findViewById(R.id.btn_cancel);
                negativeButton.setText(params.negativeText);
                negativeButton.setOnClickListener(view -> onButtonClick(params.negativeListener, dialog, view));
                negativeButton.setVisibility(View.VISIBLE);
            }
            // The divider is hidden unless both buttons are shown: a dialog with only OK has
            // buttonCount 1 and no divider.
            if (buttonCount < 2) {
                layout.findViewById(R.id.split_line_1).setVisibility(View.GONE);
            }
        }

        dialog.contentView = layout;
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        // Window size and gravity are set after setContentView; MATCH_PARENT width makes the
        // dialog span the window's full width.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(params.gravity);
        // The dim flag is always added, but with the default dimAmount of 0.0 nothing behind is
        // visibly dimmed.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(params.dimAmount);
        dialog.setOnShowListener(params.onShowListener);
        return dialog;
    }

    /**
     * The dialog is dismissed after the listener runs, so a listener cannot keep it open; with a
     * null listener the button only dismisses.
     */
    private static void onButtonClick(View.OnClickListener listener, CustomDialog dialog, View view) {
        if (listener != null) {
            listener.onClick(view);
        }
        dialog.dismiss();
    }

    public static class DialogParams {
        public Context context;
        /**
         * Bottom unless setGravity gives another Gravity value.
         */
        public int gravity = Gravity.BOTTOM;
        public int layoutRes = -1;
        /**
         * Set this value greater than 0.0 to dim the window behind.
         */
        public float dimAmount;
        public int titleRes = -1;
        public int messageRes = -1;
        public CharSequence message;
        /**
         * String resource id of the button text; -1 means the button is not set up.
         */
        public int positiveText = -1;
        /**
         * Colour resource id for the positive text; -1 keeps the layout's own colour.
         */
        public int positiveColorRes = -1;
        public View.OnClickListener positiveListener;
        public int negativeText = -1;
        public View.OnClickListener negativeListener;
        public DialogInterface.OnShowListener onShowListener;
    }

    public static class DialogBuilder {
        /**
         * Public, so callers may also set fields directly before passing them to create.
         */
        public final DialogParams params;

        public DialogBuilder(Context context) {
            params = new DialogParams();
            params.context = context;
        }

        public final DialogBuilder setGravity(int gravity) {
            params.gravity = gravity;
            return this;
        }

        public final DialogBuilder setLayoutRes(int layoutRes) {
            params.layoutRes = layoutRes;
            return this;
        }

        public final DialogBuilder setDimAmount(float dimAmount) {
            params.dimAmount = dimAmount;
            return this;
        }

        public final DialogBuilder setTitle(int titleRes) {
            params.titleRes = titleRes;
            return this;
        }

        public final DialogBuilder setMessage(int messageRes) {
            params.messageRes = messageRes;
            return this;
        }

        public final DialogBuilder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        public final DialogBuilder setPositiveButton(int textRes, View.OnClickListener listener) {
            params.positiveText = textRes;
            params.positiveListener = listener;
            return this;
        }

        /**
         * A positive button whose text has the given colour resource.
         */
        public final DialogBuilder setColoredPositiveButton(int textRes, int colorRes, View.OnClickListener listener) {
            // The colour is stored first, then setPositiveButton sets text and listener; a later
            // setPositiveButton call keeps this colour.
            params.positiveColorRes = colorRes;
            return setPositiveButton(textRes, listener);
        }

        public final DialogBuilder setNegativeButton(int textRes, View.OnClickListener listener) {
            params.negativeText = textRes;
            params.negativeListener = listener;
            return this;
        }
    }
}
