package com.miui.home.launcher.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

import com.miui.home.R;

/**
 * Holds the fingerprint verify dialog (layout confirm_fingerprint_dialog or its small variant)
 * and the views the launcher updates while the fingerprint is checked.
 */
public final class FingerprintDialogHolder {
    public final CustomDialog dialog;
    public final TextView cancelButton;
    private final TextView messageView;

    public FingerprintDialogHolder(CustomDialog dialog) {
        this.dialog = dialog;
        this.cancelButton = dialog.contentView.findViewById(R.id.btn_cancel);
        this.messageView = dialog.contentView.findViewById(R.id.message);
    }

    public final void setMessage(int messageRes) {
        messageView.setText(messageRes);
    }

    /**
     * Null clears the message.
     */
    public final void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public final void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }
}
