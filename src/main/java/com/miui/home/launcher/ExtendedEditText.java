/*
 * Catches the back key in onKeyPreIme, before the input method sees it, and offers it first to the
 * registered listener. When no listener is set, or the listener declines, normal handling goes on.
 * showKeyboard focuses the field and then asks the input method manager for the soft keyboard.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The drawer's search field: it reports the back key to its listener before the keyboard takes
 * it, and can bring the keyboard up itself.
 */
public class ExtendedEditText extends EditText {
    private OnBackKeyListener backKeyListener;

    public interface OnBackKeyListener {
        boolean onBackKeyPressed();
    }

    public ExtendedEditText(Context context) {
        super(context);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBackKeyListener(OnBackKeyListener listener) {
        this.backKeyListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release of back goes to the listener; the press and a declined release both
        // fall through to default handling, so the keyboard can still close itself.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && this.backKeyListener != null && this.backKeyListener.onBackKeyPressed()) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void showKeyboard() {
        // Focus comes first, since showSoftInput acts on the focused view.
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
