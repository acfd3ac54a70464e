/*
 * Inflates the news header bar and wires its three buttons to a controller that only setView
 * creates. Until setView runs, the controller is null, so each click handler just records the
 * click for analytics and does nothing else. The language and option buttons first dismiss the
 * controller's popups, then show their own popup anchored to the tapped button, so at most one of
 * these popups is open at a time. The refresh button forwards a switch-closed event to the
 * controller's listener.
 */
package com.mi.android.newsflow.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.presenter.NewsFlowSwitchController;
import com.mi.android.newsflow.presenter.SwitchContract;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NewsHeaderView extends FrameLayout {
   View headerLayout;
   private View btnOption;
   View refreshIcon;
   View actionView;
   ObjectAnimator refreshAnimator;
    private Context context;
    private NewsFlowSwitchController presenter;

    public NewsHeaderView(Context context) {
        this(context, null);
    }

    public NewsHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is attached to this view, so the findViewById lookups below search its
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.nf_news_header_view, this, true);
        this.context=context;
        actionView=findViewById(R.id.btn_lan);
        refreshIcon=findViewById(R.id.btn_refresh);
        headerLayout=findViewById(R.id.news_action_bar);
        btnOption=findViewById(R.id.btn_option);
        findViewById(R.id.btn_refresh).setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                // Both checks are needed: the controller exists only after setView, and its
                // listener may be absent.
                if (presenter!=null){
                    if (presenter.listener!=null){
                        presenter.listener.onSwitchClosed();
                    }
                }
            }
        });
        findViewById(R.id.btn_lan).setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                if (presenter!=null){
                    presenter.dismissPopups();
                    if (presenter.languagePopup!=null){
                        presenter.languagePopup.show(view);
                    }
                }

            }
        });

        findViewById(R.id.btn_option).setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                if (presenter!=null){
                    presenter.dismissPopups();
                    if (presenter.openPopup!=null){
                        presenter.openPopup.show(view);
                    }
                }
            }
        });

    }

    /**
     * Each call builds a new controller from the view's context, so the click handlers always use
     * the most recent listener.
     */
    public void setView(SwitchContract.SwitchListener listener){
        this.presenter=new NewsFlowSwitchController(getContext(),listener);
    }

    /**
     * The animator is cancelled only while it runs, so calling this with no animator or an idle
     * one does nothing.
     */
    public final void stopRefreshAnimator(){
        if (this.refreshAnimator!=null && this.refreshAnimator.isRunning()){
            this.refreshAnimator.cancel();
        }
    }
}
