/*
 * A compound search bar that inflates its own layout after it is itself inflated from XML, then
 * hands its child views to the owner through setters and getters. onFinishInflate looks up every
 * child, so those accessors work only after it has run. The clear button starts invisible; tapping
 * it empties the text field and reports the click to analytics.
 */
package com.mi.android.pocolauncher.assistant.search.views;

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

public class GlobalSearchActionBar extends RelativeLayout {
    private View backButton;
    private TextView titleView, endText;
    private EditText editText;
    private ImageView searchIcon;
    private ImageView actionButton;

    public GlobalSearchActionBar(Context context) {
        this(context, null);
    }

    public GlobalSearchActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only calls super; the child views are created later, in onFinishInflate.
     */
    public GlobalSearchActionBar(Context context, AttributeSet attrs, int defStype) {
        super(context, attrs, defStype);
    }

    private View actionBarContainer;

    public View searchContainer, clearButton;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // attachToRoot is true, so the layout's views become direct children of this bar.
        LayoutInflater.from(getContext()).inflate(R.layout.ms_search_action_bar, this, true);
        backButton = findViewById(R.id.back);
        titleView = findViewById(R.id.title);
        editText = findViewById(R.id.edit_text);
        actionButton = findViewById(R.id.btn_action);
        searchContainer = findViewById(R.id.search_container);
        actionBarContainer = findViewById(R.id.action_bar_container);
        searchIcon = findViewById(R.id.search_icon);
        clearButton = findViewById(R.id.btn_clear);
        // Starts hidden; callers reach it through the public clearButton field to show it.
        clearButton.setVisibility(INVISIBLE);
        clearButton.setOnClickListener((this::clearText));

        endText = (TextView) findViewById(R.id.end_text);

    }

    @SensorsDataInstrumented
    private void clearText(View v) {
        // Records the click with the analytics SDK before emptying the field.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        editText.setText("");
    }

    public void setOnBackPressListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setBackBtnVisiablity (int visiablity) {
        backButton.setVisibility(visiablity);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int titleRes) {
        titleView.setText(titleRes);
    }

    public EditText getEditText() {
        return editText;
    }

    public ImageView getSearchIcon() {
        return searchIcon;
    }

    public TextView getEndText() {
        return endText;
    }

    /**
     * The argument goes to setBackgroundResource, so it must be a resource id, not a packed color
     * value.
     */
    public void setBackGroundColor(int color) {
        actionBarContainer.setBackgroundResource(color);
    }

    public void setActionBtnImgRes(int res) {
        // Setting an image also makes the action button visible.
        actionButton.setImageResource(res);
        actionButton.setVisibility(VISIBLE);
    }

    public void setActionBtnClickListener(View.OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }

    public ImageView getActionBtn() {
        return actionButton;
    }

    public void setSearchClickListener(OnClickListener onClickListener) {
        searchIcon.setOnClickListener(onClickListener);
    }

}
