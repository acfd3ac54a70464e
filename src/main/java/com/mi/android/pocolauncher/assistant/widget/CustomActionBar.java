/*
 * Action bar view that inflates its own layout of back button, title, search box with clear
 * button, action button and trailing text, and exposes setters and getters for them. Every child
 * reference is filled in onFinishInflate, so any method that touches one must be called after
 * inflation has finished; before that the references are null. The clear button empties the search
 * text, and all other click handling comes from the caller through the listener setters.
 */
package com.mi.android.pocolauncher.assistant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CustomActionBar extends RelativeLayout {

    private EditText searchEditText;

    private TextView endText;

    private ImageView actionButton;

    private ImageView searchIcon;

    private View backButton;

    private View actionBarContainer;

    public View clearButton;

    private View searchContainer;

    private TextView titleView;

    public CustomActionBar(Context context) {
        this(context, null);
    }

    public CustomActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Attaches the layout as children of this bar itself; the findViewById calls that follow
        // depend on this running first.
        LayoutInflater.from(getContext()).inflate(R.layout.ms_action_bar, this, true);
        this.backButton = findViewById(R.id.back);
        this.titleView = findViewById(R.id.title);
        this.searchEditText = findViewById(R.id.edit_text);
        this.actionButton = findViewById(R.id.btn_action);
        this.searchContainer = findViewById(R.id.search_container);
        this.actionBarContainer = findViewById(R.id.action_bar_container);
        this.searchIcon = findViewById(R.id.search_icon);
        this.clearButton = findViewById(R.id.btn_clear);
        // INVISIBLE rather than GONE keeps the button's space in the layout while it is hidden.
        this.clearButton.setVisibility(View.INVISIBLE);
        this.clearButton.setOnClickListener(this::onClearClick);
        this.endText = findViewById(R.id.end_text);
    }

    @SensorsDataInstrumented
    private void onClearClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        // Only empties the text; nothing in this class changes the clear button's visibility after
        // onFinishInflate hides it.
        searchEditText.setText("");
    }

    public final void setSearchVisible(boolean visible) {
        this.searchContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setTitleVisible(boolean visible) {
        this.titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnBackPressListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    /**
     * Takes a View visibility constant such as View.GONE and passes it straight through.
     */
    public void setBackBtnVisiablity(int visible) {
        backButton.setVisibility(visible);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public EditText getEditText() {
        return searchEditText;
    }

    public ImageView getSearchIcon() {
        return searchIcon;
    }

    public TextView getEndText() {
        return endText;
    }

    /**
     * Takes a drawable resource id, not a color value, and applies it to the container's
     * background.
     */
    public void setBackGroundColor(int drawable) {
        actionBarContainer.setBackgroundResource(drawable);
    }

    /**
     * Setting an image also makes the action button visible; no call here hides it again.
     */
    public void setActionBtnImgRes(int res) {
        actionButton.setImageResource(res);
        actionButton.setVisibility(View.VISIBLE);
    }

    public void setActionBtnClickListener(View.OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }

    public ImageView getActionBtn() {
        return actionButton;
    }

    public void setSearchClickListener(View.OnClickListener searchClickListener) {
        searchIcon.setOnClickListener(searchClickListener);
    }
}
