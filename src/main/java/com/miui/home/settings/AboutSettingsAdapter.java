/*
 * Builds each row in code as a padded TextView and binds the title for its position. On a tap it
 * resolves that title to a link through ProtocolLinks and opens the link with
 * IntentUtils.startWebView.
 */
package com.miui.home.settings;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.miui.home.R;
import com.miui.home.launcher.guide.ProtocolLinks;
import com.miui.home.launcher.util.IntentUtils;

/**
 * Rows of the About screen: the privacy policy and the user agreement, each opening its page in
 * the web view.
 */
public class AboutSettingsAdapter extends RecyclerView.Adapter<AboutSettingsAdapter.ViewHolder> {
    /**
     * The string ids are both the row text and the key openPage uses to pick the link; the row
     * count follows this array's length.
     */
    private static final int[] TITLES = {R.string.privacy_policy, R.string.user_agreement};
    private final Activity activity;

    public AboutSettingsAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 16dp turned into pixels and rounded, for example 48 at a density of 3.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, parent.getResources().getDisplayMetrics()));
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Dark mode is read when the row is created, so a row keeps the colour it was made with.
        row.setTextColor(ContextCompat.getColor(parent.getContext(), SystemUtil.isLauncherInDarkMode() ? R.color.alpha90white : R.color.alpha90black));
        TypedValue background = new TypedValue();
        // Resolving the theme attribute gives the theme's press-feedback background for the row.
        parent.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true);
        row.setBackgroundResource(background.resourceId);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(TITLES[position]);
        holder.title.setOnClickListener(v -> openPage(TITLES[position]));
    }

    private void openPage(int titleRes) {
        // Any title other than privacy_policy opens the terms link.
        String url = titleRes == R.string.privacy_policy ? ProtocolLinks.getPrivacyUrl(activity) : ProtocolLinks.getTermsUrl(activity);
        IntentUtils.startWebView(activity, activity.getString(titleRes), url, SystemUtil.isLauncherInDarkMode());
    }

    @Override
    public int getItemCount() {
        return TITLES.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(TextView title) {
            super(title);
            this.title = title;
        }
    }
}
