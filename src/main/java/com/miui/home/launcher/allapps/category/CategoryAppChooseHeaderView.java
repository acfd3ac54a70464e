/*
 * Header bar for the category editor: an editable name field with a clear button, plus cancel and
 * confirm icon buttons. Child views are looked up in onFinishInflate, so the setters and getText
 * depend on inflation from a layout containing those ids. Cancel and confirm clicks are forwarded
 * to the HeaderListener if one is set. Every click is first reported to the analytics helper.
 */
package com.miui.home.launcher.allapps.category;

import android.view.Gravity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.home.R;
import com.miui.home.launcher.util.typeface.TypefaceIconView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CategoryAppChooseHeaderView extends FrameLayout {
    public View bottomLine;
    public EditText editText;
    public ImageView clearButton;
    TypefaceIconView cancelButton;
    TypefaceIconView okButton;
    HeaderListener listener;
    public Context context;

    public CategoryAppChooseHeaderView(Context context) {
        this(context, null);
    }

    public CategoryAppChooseHeaderView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CategoryAppChooseHeaderView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.editText = (EditText) this.findViewById(R.id.edit_category_text);
        this.bottomLine = this.findViewById(R.id.edit_text_bottom_line);
        this.clearButton = (ImageView) this.findViewById(R.id.btn_del);
        this.clearButton.setOnClickListener(view -> onClearClicked(view));
        this.cancelButton = (TypefaceIconView) this.findViewById(R.id.btn_cancel);
        this.okButton = (TypefaceIconView) this.findViewById(R.id.btn_ok);
        // Both icon views take their glyph pattern from integer resources rather than from an
        // image.
        this.cancelButton.setPattern(this.getResources().getInteger(R.integer.quit));
        this.okButton.setPattern(this.getResources().getInteger(R.integer.complete));
        this.cancelButton.setOnClickListener(view -> onCancelClicked(view));
        this.okButton.setOnClickListener(view -> onConfirmClicked(view));
        // Gravity.CENTER is CENTER_VERTICAL combined with CENTER_HORIZONTAL.
        this.editText.setGravity(Gravity.CENTER);
        // Done after the views are wired, so the name field does not start focused.
        this.editText.clearFocus();
    }

    @SensorsDataInstrumented
    private void onClearClicked(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        // Clearing sets empty text, which getText then returns as "".
        this.editText.setText("");
    }

    @SensorsDataInstrumented
    private void onCancelClicked(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        // With no listener set, cancel and confirm clicks are only tracked.
        if (this.listener != null) {
            this.listener.onCancel();
        }
    }

    @SensorsDataInstrumented
    private void onConfirmClicked(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        if (this.listener != null) {
            this.listener.onConfirm();
        }
    }

    public void setListener(HeaderListener headerListener) {
        this.listener = headerListener;
    }

    public String getText() {
        // Never returns null; an absent Editable yields "".
        return this.editText.getText() == null ? "" : this.editText.getText().toString();
    }

    public void setText(String string) {
        this.editText.setText(string);
    }

    public void setBackBtnVisible(boolean mask) {
        // INVISIBLE rather than GONE keeps the button's space, so the rest of the header does not
        // shift.
        this.cancelButton.setVisibility(mask ? View.VISIBLE : View.INVISIBLE);
    }

    public void setIconColor(ColorStateList colorStateList) {
        // The same state list colors both icons, so they change color together by state.
        this.okButton.setTextColor(colorStateList);
        this.cancelButton.setTextColor(colorStateList);
    }

    /**
     * Receives the confirm and cancel clicks; CategoryAppChooseView implements it to validate and
     * save.
     */
    public interface HeaderListener {
        void onConfirm();

        void onCancel();
    }
}
