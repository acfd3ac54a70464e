/*
 * A LinearLayout that inflates a progress bar, a message text and an action button, and switches
 * from a loading display to an error display. showError picks the message (a set error string
 * resource, otherwise the state's own description) and reveals the view with an appear animation.
 * It then hides the progress bar and chooses an icon and a button action for the state: the button
 * either opens system Settings or calls retryListener.refresh(). The view consumes touches, and it
 * dismisses any tracked dialog once its window stops being visible.
 */
package com.mi.android.pocolauncher.assistant.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.ola.request.core.BaseResult;
import com.mi.android.pocolauncher.assistant.listener.Refreshable;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class LoadingProgressView extends LinearLayout {

    /**
     * When greater than zero, showError shows this string resource in place of the state's
     * description.
     */
    private int errorTextId;
    public int emptyTextId;
    public CharSequence emptyText;

    public ProgressBar progressBar;
    public TextView messageView;
    public Button actionButton;

    /**
     * Called by the retry button and the retry dialog listener; when null, the generic error
     * branch of showError hides the button.
     */
    public Refreshable retryListener;
    /**
     * Cleared by both dialog click listeners and dismissed in onWindowVisibilityChanged if it is
     * still showing.
     */
    private Dialog dialog;

    public LoadingProgressView(Context context) {
        this(context, null);
    }

    public LoadingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated children become children of this view and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.ms_loading_progress, this, true);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        messageView = (TextView) findViewById(R.id.text);
        actionButton = (Button) findViewById(R.id.button);
    }

    /**
     * Needs layout params to exist, so the view must already be added to a parent; it then
     * stretches to the parent's height and drops its background.
     */
    public final void resetLayout() {
        getLayoutParams().height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        setBackground(null);
    }

    /**
     * Acts only on a GONE view; a view that is INVISIBLE is left as it is and is not animated or
     * shown.
     */
    public final void showViewAnimated(View view) {
        if (view.getVisibility() == View.GONE) {
            view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.appear));
            view.setVisibility(VISIBLE);
        }
    }

    public void setEmptyText(int resid) {
        emptyTextId = resid;
    }

    public void setErrorText(int resid) {
        errorTextId = resid;
    }

    /**
     * Returns early when the mode is already set. Indeterminate mode gives a centred spinner at
     * its natural size; determinate mode gives a full-width strip 1dp tall at the top, e.g. 3px on
     * a display with density 3.0.
     */
    public void setIndeterminate(boolean indeterminate) {
        if (progressBar.isIndeterminate() == indeterminate) {
            return;
        }

        LayoutParams params = (LayoutParams) progressBar.getLayoutParams();
        if (indeterminate) {
            params.width = LayoutParams.WRAP_CONTENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
        } else {
            params.width = LayoutParams.MATCH_PARENT;
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
            params.gravity = Gravity.TOP;
        }
        progressBar.setLayoutParams(params);
        progressBar.setIndeterminate(indeterminate);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public int getProgress() {
        return progressBar.getProgress();
    }

    /**
     * The dialog reference is cleared before refresh runs, so onWindowVisibilityChanged will not
     * try to dismiss a dialog that is already closed.
     */
    private DialogInterface.OnClickListener retryClickListener = new DialogInterface.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(DialogInterface dialog, int which) {
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            LoadingProgressView.this.dialog = null;
            if (retryListener != null) {
                retryListener.refresh();
            }
        }
    };

    private DialogInterface.OnClickListener dismissClickListener = new DialogInterface.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(DialogInterface dialog, int which) {
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            LoadingProgressView.this.dialog = null;
        }
    };

    /**
     * A null state leaves the view unchanged.
     */
    public final void showError(final BaseResult.State state) {
        if (state == null) {
            return;
        }

        String message;

        if(errorTextId > 0) {
            message = getContext().getResources().getString(errorTextId);
        } else if(!TextUtils.isEmpty(null)) {
            message = null;
        } else {
            message = getContext().getResources().getString(state.getDescription());
        }

        resetLayout();
        showViewAnimated(this);

        // Hides the spinner so that only the message and button are shown in the error state.
        progressBar.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);

        messageView.setText(message);
        // The button is made visible first, and the branches below hide it again for states that
        // have no action.
        actionButton.setVisibility(View.VISIBLE);

        // A network error shows the network icon and a check-network button that opens Settings.
        if (state == BaseResult.State.NETWORK_ERROR) {
            messageView.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getResources().getDrawable(R.drawable.ms_network_error), null, null);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.ms_check_network);
        } else if (state == BaseResult.State.NETWORK_ACCESS_ERROR) {
            messageView.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getResources().getDrawable(R.drawable.ms_list_empty), null, null);
            actionButton.setVisibility(View.GONE);
        } else if (state == BaseResult.State.DATA_ERROR && "success".equals(message)) {
            messageView.setText(getContext().getResources().getString(R.string.ms_data_error_show));
            messageView.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getResources().getDrawable(R.drawable.ms_list_empty), null, null);
            actionButton.setVisibility(View.GONE);
        } else {
            messageView.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getResources().getDrawable(R.drawable.ms_list_empty), null, null);
            actionButton.setText(R.string.ms_try_again);
            if (retryListener == null) {
                actionButton.setVisibility(View.GONE);
            }
        }

        // Each call replaces the listener, and the listener captures the state, so a click acts on
        // the state from the most recent showError.
        actionButton.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (state == BaseResult.State.NETWORK_ERROR) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    // NEW_TASK is needed because getContext() may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } else {
                    if (retryListener != null) {
                        retryListener.refresh();
                    }
                }
            }
        });
    }

    /**
     * Returning true consumes every touch, so taps on this overlay do not reach the views behind
     * it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Any visibility other than VISIBLE counts as hidden, which closes a showing dialog before
        // the window goes away.
        if (visibility != View.VISIBLE) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
