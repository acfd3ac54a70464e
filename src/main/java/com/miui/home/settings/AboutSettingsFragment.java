/*
 * Builds the About screen by inflating a layout, setting the activity title and a version label,
 * and filling a vertical list. The label shows the version name looked up for the app's own
 * package. The list uses an adapter created over the current activity, with light divider lines
 * between rows. The activity reference is kept from view creation until onDestroy clears it.
 */
package com.miui.home.settings;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.DividerItemDecoration;
import com.miui.home.launcher.util.LauncherUtils;

public class AboutSettingsFragment extends Fragment {
    private View mRootView;
    private Activity mActivity;
    private RecyclerView mRecyclerView;
    private TextView mVersionTextView;
    private AboutSettingsAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.about_settings_fragment, container, false);
        mActivity = getActivity();
        // When the fragment has no activity, the bare inflated layout is returned with no title,
        // version text or list content set.
        if(mActivity == null) return mRootView;

        getActivity().setTitle(R.string.settings_about);
        mVersionTextView = (TextView) mRootView.findViewById(R.id.poco_version);
        mVersionTextView.setText(LauncherUtils.getVersionName(mActivity, mActivity.getPackageName()));
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.about_settings_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        if(mActivity != null) {
            mAdapter = new AboutSettingsAdapter(mActivity);
            mRecyclerView.setAdapter(mAdapter);
        }
        // The divider drawable comes from a color resource, so every row boundary is drawn in the
        // light divider color.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mActivity.getDrawable(R.color.divider_line_light), (byte) 0);
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the activity held since onCreateView so the fragment stops referring to it after
        // destruction.
        mActivity = null;
    }
}
