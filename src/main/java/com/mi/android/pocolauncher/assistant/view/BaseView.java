/*
 * Abstract base for an expandable card view: when card info arrives it sets up a header, then
 * loads the card's data off the main thread and hands it back on the main thread. The path runs
 * from onCardReady to loadInBackground, then fetchData on a worker thread, then deliverData, then
 * onDataLoaded on the main thread. By default onDataLoaded calls initContent, which sets the
 * starting expanded state. Expanding and collapsing go through toggleExpand and animateExpand,
 * which keep the expanded flag, description visibility and header background in step. Subclasses
 * supply getContentView and isExpandable and may override fetchData and onDataLoaded.
 */
package com.mi.android.pocolauncher.assistant.view;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.interfaces.CardEventListener;
import com.mi.android.pocolauncher.assistant.manager.ThreadDispatcher;
import com.mi.android.pocolauncher.assistant.model.CardCallback;
import com.mi.android.pocolauncher.assistant.model.CardInfo;
import com.mi.android.pocolauncher.assistant.util.Logger;
import com.mi.android.pocolauncher.assistant.util.ViewExpandUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public abstract class BaseView<T> extends LinearLayout implements CardEventListener,
        CardCallback<T> {
    /**
     * Becomes true only once bindHeaderViews finds the header layout, so header binding is retried
     * on every onCardReady until that lookup succeeds.
     */
    private boolean initialized;
    public boolean expanded;
    protected LinearLayout headerLayout;
    protected TextView headerDesc;
    protected ImageView settingButton;
    protected CardInfo cardInfo;
    protected int position;

    public BaseView(Context context) {
        this(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onCardReady(CardInfo cardInfo) {
        this.cardInfo = cardInfo;
        // Header views are looked up and wired once; later calls only refresh the header state and
        // reload the data.
        if (!initialized) {
            bindHeaderViews();
        }
        updateHeaderState();
        loadInBackground();
    }

    public final void loadInBackground() {
        ThreadDispatcher.Instance.runInBackground(() -> loadData());
    }

    /**
     * Runs on the background thread. Any exception from fetchData is logged and leaves the result
     * null, and the finally block still passes that result on, so onDataLoaded is reached even
     * after a failure and must cope with null.
     */
    private void loadData() {
        T result = null;
        try {
            result = fetchData();
        } catch (Exception e) {
            Logger.error("BaseView", "load card data failed!", e);
        } finally {
            deliverData(result);
        }
    }

    private void deliverData(T result) {
        ThreadDispatcher.Instance.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                onDataLoaded(result);
            }
        });
    }

    /**
     * Called on the main thread with whatever fetchData returned, possibly null; the default
     * ignores the data and only sets up the content's initial visibility.
     */
    public void onDataLoaded(T data) {
        initContent();
    }

    protected void bindHeaderViews() {
        headerLayout = findViewById(R.id.card_header);
        if (headerLayout != null) {
            headerDesc = findViewById(R.id.header_desc);
            settingButton = findViewById(R.id.header_setting);
            // The setting button is used without a null check, so any layout that has card_header
            // must also contain header_setting.
            settingButton.setOnClickListener(this::onSettingsClick);
            applyHeaderInfo();
            initialized = true;
        }
    }

    @SensorsDataInstrumented
    private void onSettingsClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        onSettingsChanged();
    }

    protected void onSettingsChanged() {
    }

    protected void applyHeaderInfo() {
        if (cardInfo != null) {
            ImageView iconView = (ImageView) findViewById(R.id.header_icon);
            // Resource ids of zero or below are treated as unset and leave the layout's own icon
            // and title in place.
            if (iconView != null && cardInfo.iconRes > 0) {
                iconView.setImageResource(cardInfo.iconRes);
            }
            TextView nameView = (TextView) findViewById(R.id.header_name);
            if (nameView != null && cardInfo.titleRes > 0) {
                nameView.setText(cardInfo.titleRes);
            }
        }
    }

    /**
     * The settings button shows only for pinned cards, and the header becomes a tap target for
     * expanding only when the card info marks the card expandable.
     */
    public void updateHeaderState() {
        if (settingButton != null) {
            settingButton.setVisibility(cardInfo.pinned ? View.VISIBLE : View.GONE);
        }
        if (cardInfo != null && cardInfo.expandable) {
            if (headerLayout != null) {
                headerLayout.setOnClickListener(this::onHeaderClick);
            }
        }
    }

    @SensorsDataInstrumented
    private void onHeaderClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        toggleExpand();
    }

    public void setExpand(boolean isExpand) {
        expanded = isExpand;
    }

    /**
     * Flips the flag first so the animation and header updates run toward the new state.
     */
    public final void toggleExpand() {
        expanded = !expanded;
        animateExpand(getContentView(), expanded);
    }

    public abstract View getContentView();

    public abstract boolean isExpandable();

    public void initContent() {
        // Expandable cards start collapsed with their content GONE, and non-expandable ones start
        // expanded and visible; for example, isExpandable() returning true gives expanded false.
        expanded = !isExpandable();
        if (getContentView() != null) {
            getContentView().setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
        updateExpandUi(expanded);
    }

    protected void updateExpandUi(boolean useExpandUi) {
        updateDescVisibility(useExpandUi);
        updateHeaderBackground(useExpandUi);
    }

    private void updateDescVisibility(Boolean expand) {
        if (headerDesc != null) {
            // The description line is shown only while the card is collapsed.
            if (expand) {
                headerDesc.setVisibility(View.GONE);
            } else {
                headerDesc.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void updateHeaderBackground(boolean useExpandBg) {
        if (headerLayout != null) {
            if (useExpandBg) {
                headerLayout.setBackgroundResource(R.drawable.ms_card_header_bg);
            } else {
                headerLayout.setBackgroundResource(R.drawable.ms_card_header_corner_bg);
            }
        }
    }

    protected final void animateExpand(View v, boolean isExpand) {
        setExpand(isExpand);
        // When expanding, the header switches to the expanded background as soon as the animation
        // starts. When collapsing, it keeps that background until the animation ends and then
        // switches to the corner background. In both cases the description is updated only at the
        // end.
        ViewExpandUtil.expandOrCollapse(v, isExpand, new Animator.AnimatorListener() {
            @Override
            public final void onAnimationStart(Animator animation) {
                if (isExpand) {
                    updateHeaderBackground(isExpand);
                }
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                updateDescVisibility(isExpand);
                if (!isExpand) {
                    updateHeaderBackground(isExpand);
                }
            }

            @Override
            public final void onAnimationCancel(Animator animation) {
            }

            @Override
            public final void onAnimationRepeat(Animator animation) {
            }
        });
    }

    public void onIntentReceived(Context context, Intent intent) {
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onClose() {

    }

    /**
     * Default loader used by loadData; returning null delivers null to onDataLoaded.
     */
    public T fetchData() {
        return null;
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onUpdate() {

    }
}
