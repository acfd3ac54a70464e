/*
 * Serves as a base class for preference screens. Once the activity exists, it restyles the
 * fragment's ListView: no footer dividers, a transparent overscroll footer, a custom divider, an
 * extra footer line and no padding. replaceFragment swaps another fragment into
 * R.id.activity_content and adds it to the back stack.
 */
package com.miui.home.settings;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.miui.home.R;

abstract public class PocoPreferenceFragment extends PreferenceFragment {

    private static final String TAG = "PocoPreferenceFragment";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any failure, such as a missing list view, is caught and logged, and the styling steps
        // after it are skipped.
        try {

            ListView lv = (ListView) getView().findViewById(android.R.id.list);
            lv.setFooterDividersEnabled(false);
            lv.setOverscrollFooter(getResources().getDrawable(R.color.transparent));
            lv.setDivider(getResources().getDrawable(R.drawable.preference_category_divider));

            /**
             * If no divider line in the end of list view, add this.
             * That at least make last line and scroll bar inside.
             */
            View bottomView = new View(getActivity());
            bottomView.setBackgroundResource(R.drawable.preference_first_last_divider_line_light);
            lv.addFooterView(bottomView);
            lv.setPadding(0, 0, 0, 0);
        } catch (Exception ex) {
            Log.w(TAG, "exception = " + ex.getMessage(), ex);
        }
    }

    protected void replaceFragment(Fragment f) {
        FragmentTransaction t = getFragmentManager().beginTransaction();
        t.replace(R.id.activity_content, f);
        t.addToBackStack(null);
        // commitAllowingStateLoss still commits after the activity state has been saved, but the
        // change can then be lost when that state is restored.
        t.commitAllowingStateLoss();
    }
}
