package com.mi.android.pocolauncher.assistant.cards.ola.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.ola.activity.AuthorizeWebViewActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * Shown by AddAddressActivity while no cab account is signed in: a sign-in button that opens the
 * authorization page. The page's result goes to the activity, which then shows the saved
 * addresses.
 */
public class AuthorizationFragment extends Fragment {
    private static final int REQUEST_AUTHORIZE = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        Button signIn = new Button(inflater.getContext());
        signIn.setText(R.string.ms_login_ola);
        signIn.setOnClickListener(this::onSignInClick);
        root.addView(signIn, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @SensorsDataInstrumented
    private void onSignInClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        // Started from the activity so that its onActivityResult receives the outcome.
        getActivity().startActivityForResult(new Intent(getActivity(), AuthorizeWebViewActivity.class),
                REQUEST_AUTHORIZE);
    }
}
