/*
 * A full-width dialog pinned by gravity, which defaults to the bottom through Params, and
 * assembled by a Builder that collects its settings into a shared Params object. create()
 * constructs the dialog, inflates either a caller-supplied layout or the standard common_dialog
 * layout, wires the buttons, title and message of the standard layout, then installs the content
 * and applies the dim amount and show listener. Button clicks pass through static helpers that
 * call the caller's listener and then dismiss. setContentView wraps any content in a FrameLayout
 * and records the content's measured size.
 */
package com.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.R;

public final class CommonDialog extends Dialog {
    private View contentView;
    private int contentWidth;
    private int contentHeight;
    private int gravity;

    CommonDialog(Context context, int gravity) {
        super(context, R.style.CommonDialogStyle);
        this.gravity = gravity;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Width MATCH_PARENT and height WRAP_CONTENT make the window span the screen and grow only
        // as tall as its content, at the gravity given to the constructor.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(gravity);
        // The flag turns dimming on, but how dark it gets comes from setDimAmount in create(): 0.0
        // unless dim() was called, then 0.2.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public final void setContentView(int layoutResID) {
        // Inflating with a null root drops the layout root's own LayoutParams; the FrameLayout in
        // setContentView(View) supplies replacement ones.
        setContentView(LayoutInflater.from(getContext()).inflate(layoutResID, null));
    }

    @Override
    public final void setContentView(View view) {
        this.contentView = view;
        // The wrapper lets the content take match-parent width and wrap-content height inside a
        // root that fills the window.
        FrameLayout rootView = new FrameLayout(getContext());
        rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.contentWidth = view.getMeasuredWidth();
        this.contentHeight = view.getMeasuredHeight();

        super.setContentView(rootView);
    }

    @Override
    public final void show() {
        super.show();
    }

    /**
     * The listener is read from Params at click time, so a listener set on the Builder after
     * create() is still used; the dialog is dismissed whether or not a listener exists.
     */
    private static void onPositiveClick(Params P, final CommonDialog dialog, View clickedView) {
        if (P.positiveListener != null) {
            P.positiveListener.onClick(clickedView);
        }

        dialog.dismiss();
    }

    private static void onNegativeClick(Params P, final CommonDialog dialog, View clickedView) {
        if (P.negativeListener != null) {
            P.negativeListener.onClick(clickedView);
        }

        dialog.dismiss();
    }

    /**
     * Each setter writes into params and returns this for chaining; params is package-visible so
     * DialogUtils can set layoutRes directly.
     */
    public static final class Builder {

        Params params;

        public Builder(Context context) {
            params = new Params();
            params.context = context;
        }



        public final Builder setPositiveButton(int textId, final View.OnClickListener listener) {
            params.positiveText = textId;
            params.positiveListener = listener;
            return this;
        }

        public final Builder setNegativeButton(int textId, final View.OnClickListener listener) {
            params.negativeText = textId;
            params.negativeListener = listener;
            return this;
        }

        public final Builder setTitle(int titleRes) {
            params.titleRes = titleRes;
            return this;

        }

        public final Builder setMessage(int messageRes) {
            params.message = messageRes;
            return this;
        }

        /**
         * A custom layoutRes skips all button, title and message wiring, so callers using one must
         * find and set up those views themselves.
         */
        public final CommonDialog create() {
            CommonDialog dialog = new CommonDialog(params.context, params.gravity);
            LayoutInflater inflater = LayoutInflater.from(params.context);
            View layout;

            if (params.windowAnimations != -1) {
                dialog.getWindow().setWindowAnimations(params.windowAnimations);
            }

            if (params.layoutRes != -1) {
                layout = inflater.inflate(params.layoutRes, null);
            } else {
                layout = inflater.inflate(R.layout.common_dialog, null);

                // Counts the buttons shown; with fewer than two, for example only a positive
                // button giving a count of 1, the split_line_1 divider between them is hidden.
                int buttonCount = 0;
                if (params.positiveText != -1) {
                    ++buttonCount;

                    TextView positiveButton = layout.findViewById(R.id.btn_ok);
                    positiveButton.setOnClickListener((view) -> onPositiveClick(params, dialog, view));
                    positiveButton.setText(params.positiveText);
                    positiveButton.setVisibility(View.VISIBLE);
                }

                if (params.negativeText != -1) {
                    ++buttonCount;

                    TextView negativeButton = layout.findViewById(R.id.btn_cancel);
                    negativeButton.setOnClickListener((view) -> onNegativeClick(params, dialog, view));
                    negativeButton.setText(params.negativeText);
                    negativeButton.setVisibility(View.VISIBLE);
                }

                if (buttonCount < 2) {
                    View splitLine = layout.findViewById(R.id.split_line_1);
                    splitLine.setVisibility(View.GONE);
                }

                TextView titleView = layout.findViewById(R.id.txt_title);
                // A titleRes left at -1 hides the title view entirely instead of leaving it empty.
                if (params.titleRes != -1) {
                    titleView.setText(params.titleRes);
                } else {
                    titleView.setVisibility(View.GONE);
                }

                TextView contentView = layout.findViewById(R.id.txt_content);
                // The message uses 0 as its unset value, unlike the other ids that use -1, so an
                // unset message leaves the layout's own text in place.
                if (params.message != 0) {
                    contentView.setText(params.message);
                }
            }

            // Goes through the overridden setContentView(View), which wraps the layout and
            // measures it.
            dialog.setContentView(layout);
            dialog.getWindow().setDimAmount(params.dimAmount);
            dialog.setOnShowListener(params.showListener);
            return dialog;
        }

        public final Builder dim() {
            params.dimAmount = .2f;
            return this;
        }
    }

    /**
     * Holds every Builder setting; -1 marks an unset resource id for the buttons, title and
     * layoutRes, and gravity starts at Gravity.BOTTOM.
     */
    static final class Params {
        private Params(){}

        public float dimAmount;//Set this value greater than 0.0 to dim the behind window

        int positiveText = -1;
        View.OnClickListener positiveListener;
        int negativeText = -1;
        View.OnClickListener negativeListener;
        public int titleRes = -1;
        int message;
        DialogInterface.OnShowListener showListener;
        public int windowAnimations; //Set a resource ID in the theme to use a custom animation
        public int gravity = Gravity.BOTTOM;
        public Context context;
        int layoutRes = -1;

    }
}
