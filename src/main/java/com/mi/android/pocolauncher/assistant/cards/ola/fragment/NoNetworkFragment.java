/*
 * Builds one LoadingProgressView that fills its parent. Once the view exists, it switches the view
 * to the NETWORK_ERROR state.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mi.android.pocolauncher.assistant.cards.ola.request.core.BaseResult;
import com.mi.android.pocolauncher.assistant.widget.LoadingProgressView;

/**
 * Shown by AddAddressActivity while offline: the network error with a button to the system
 * settings.
 */
public class NoNetworkFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LoadingProgressView view = new LoadingProgressView(inflater.getContext());
        // The params are set here because the view is returned without a parent to inflate it
        // against.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView, so the view passed in is the LoadingProgressView created there
        // and the cast holds.
        super.onViewCreated(view, savedInstanceState);
        ((LoadingProgressView) view).showError(BaseResult.State.NETWORK_ERROR);
    }
}
