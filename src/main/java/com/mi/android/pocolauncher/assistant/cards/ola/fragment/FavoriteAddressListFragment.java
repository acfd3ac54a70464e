/*
 * Lists the signed-in cab account's saved addresses and stores the tapped one as a cab-card
 * destination. onCreateView lays a LoadingProgressView over a ListView. onResume calls
 * loadFavorites, which shows the spinner, cancels any earlier request and enqueues a new one with
 * the stored login token. A good reply fills the adapter and hides the overlay; a failure shows an
 * error whose retry action calls loadFavorites again. option must be set before the fragment
 * resumes, because both the adapter's choice and the keys written on a tap come from it.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.mi.android.pocolauncher.assistant.cards.ola.bean.FavoriteAddress;
import com.mi.android.pocolauncher.assistant.cards.ola.data.CabPreference;
import com.mi.android.pocolauncher.assistant.cards.ola.request.OlaApiClient;
import com.mi.android.pocolauncher.assistant.cards.ola.request.core.BaseResult;
import com.mi.android.pocolauncher.assistant.ui.address.AddressAdapter;
import com.mi.android.pocolauncher.assistant.widget.LoadingProgressView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The signed-in cab account's saved addresses. Picking one stores it as the home ("option_home")
 * or company ("option_school") destination of the cab card and closes the screen.
 */
public class FavoriteAddressListFragment extends Fragment {
    /** "option_home" or "option_school"; set by AddAddressActivity. */
    public String option;
    private AddressAdapter adapter;
    private LoadingProgressView progressView;
    /**
     * Holds only the latest request; it is cancelled on each reload and when the view is
     * destroyed.
     */
    private Call<List<FavoriteAddress>> call;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        ListView listView = new ListView(context);
        adapter = new AddressAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onAddressClick);
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressView = new LoadingProgressView(context);
        // The overlay's retry action reruns the same load.
        progressView.retryListener = this::loadFavorites;
        root.addView(progressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back to the screen refreshes the list.
        loadFavorites();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling keeps a late callback from reaching views that are gone; onFailure sees the
        // cancel and shows nothing.
        if (call != null) {
            call.cancel();
        }
    }

    public final void loadFavorites() {
        // Skips the load when the fragment is detached, or before onCreateView has set
        // progressView.
        if (getActivity() == null || progressView == null) {
            return;
        }
        adapter.choice = option;
        progressView.setVisibility(View.VISIBLE);
        progressView.progressBar.setVisibility(View.VISIBLE);
        progressView.messageView.setVisibility(View.GONE);
        progressView.actionButton.setVisibility(View.GONE);
        if (call != null) {
            call.cancel();
        }
        // The header is built from the login token stored at call time, so a token saved after
        // sign-in is used by the next load.
        call = OlaApiClient.getApi().getFavorites("Bearer " + CabPreference.getLoginToken(getActivity()));
        call.enqueue(new Callback<List<FavoriteAddress>>() {
            @Override
            public void onResponse(Call<List<FavoriteAddress>> c, Response<List<FavoriteAddress>> response) {
                // Drops the reply if the fragment was detached while the request was in flight.
                if (progressView == null || getActivity() == null) {
                    return;
                }
                List<FavoriteAddress> addresses = response.body();
                // A non-2xx status and a null body both count as a service error. An empty list
                // still counts as success and is shown.
                if (!response.isSuccessful() || addresses == null) {
                    progressView.showError(BaseResult.State.SERVICE_ERROR);
                    return;
                }
                adapter.addresses = addresses;
                adapter.notifyDataSetChanged();
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<FavoriteAddress>> c, Throwable t) {
                // A cancelled call also ends up here. It is ignored so that a reload or teardown
                // does not flash a network error.
                if (progressView != null && getActivity() != null && !c.isCanceled()) {
                    progressView.showError(BaseResult.State.NETWORK_ACCESS_ERROR);
                }
            }
        });
    }

    @SensorsDataInstrumented
    private void onAddressClick(AdapterView<?> parent, View view, int position, long id) {
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        FavoriteAddress address = adapter.getAddress(position);
        // Maps option to a key suffix: "option_home" gives "home", "option_school" gives "school",
        // and any other value gives null, so the tap does nothing.
        String suffix = "option_home".equals(option) ? "home" : "option_school".equals(option) ? "school" : null;
        // An address without both coordinates is not saved; TripLauncher needs both to set a drop
        // point.
        if (suffix == null || TextUtils.isEmpty(address.getLatitude()) || TextUtils.isEmpty(address.getLongitude())) {
            return;
        }
        // Writes the keys CabPreference reads. With suffix "home" this fills pick_word_home,
        // address_home, latitude_home and longitude_home in a single apply.
        CabPreference.getSharedPreferences(getActivity()).edit()
                .putString("pick_word_" + suffix, address.getName())
                .putString("address_" + suffix, address.getAddress_line1())
                .putString("latitude_" + suffix, address.getLatitude())
                .putString("longitude_" + suffix, address.getLongitude())
                .apply();
        // Closes the picker. A screen that reads these keys on resume, such as OlaSettingFragment,
        // then shows the new choice.
        getActivity().finish();
    }
}
