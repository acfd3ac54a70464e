/*
 * Provides a title bar with a back icon, a title and a container for extra actions. Its content is
 * inflated in onFinishInflate rather than in the constructors. The child references therefore
 * exist only after this bar has itself been inflated from XML, and the setters below assume that
 * has happened.
 */
package com.mi.android.newsflow.widgeet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.android.newsflow.R;

public class ActionBar extends RelativeLayout {
    public ImageView backIcon;
    public FrameLayout actionContainer;
    private View actionBarContainer;
    private TextView titleView;
    private EditText editText;
    public ActionBar(Context context) {
        this(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout is added after any children already declared in XML for this bar.
        LayoutInflater.from(getContext()).inflate(R.layout.nf_layout_title,this,true);
        backIcon = (ImageView) this.findViewById(R.id.back);
        titleView = (TextView) this.findViewById(R.id.title);
        actionContainer=(FrameLayout)this.findViewById(R.id.action_container);
        actionBarContainer=findViewById(R.id.action_bar_container);
    }


    /**
     * Takes a color resource id, not a color value, and resolves it through the resources.
     */
    public void setTitleColor(int color){
        titleView.setTextColor(this.getContext().getResources().getColor(color));
    }

    public void setBackIconColor(int color){
        backIcon.setColorFilter(this.getContext().getResources().getColor(color));
    }

    public void setOnBackPressListener(OnClickListener listener){
        backIcon.setOnClickListener(listener);
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    public void setTitle(int stringRes){
        titleView.setText(stringRes);
    }

    public EditText getEditText(){
        return editText;
    }

    /**
     * Despite the name, the argument is passed on as a drawable or color resource id.
     */
    public void setBackGroundColor(int color){
        actionBarContainer.setBackgroundResource(color);
    }


}
