/*
 * Builds two rows, home and company, from the same list-item layout and stacks them in a vertical
 * LinearLayout. onResume fills each row from CabPreference and shows the picked name, or the row's
 * fixed title when none is saved. A tap on either row opens AddAddressActivity with a title and an
 * option. The option tells the picker which destination keys to write.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.ola.activity.AddAddressActivity;
import com.mi.android.pocolauncher.assistant.cards.ola.data.CabPreference;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * Cab card settings: the home and company destinations, each showing the saved name and address
 * and opening the saved-address picker of the cab account.
 */
public class OlaSettingFragment extends Fragment {
    private static final String HOME_TITLE = "Home";
    private static final String COMPANY_TITLE = "Company";
    /**
     * Kept so that onResume can rebind the rows and onRowClick can tell which one was tapped by
     * identity.
     */
    private View homeRow;
    private View companyRow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        homeRow = inflater.inflate(R.layout.ms_layout_ola_address_list_item, root, false);
        homeRow.setOnClickListener(this::onRowClick);
        root.addView(homeRow);
        companyRow = inflater.inflate(R.layout.ms_layout_ola_address_list_item, root, false);
        companyRow.setOnClickListener(this::onRowClick);
        root.addView(companyRow);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebound on every return, so an address picked meanwhile shows at once.
        Context context = getActivity();
        bindRow(homeRow, HOME_TITLE, CabPreference.getPickedWordHome(context), CabPreference.getHomeAddress(context));
        bindRow(companyRow, COMPANY_TITLE, CabPreference.getPickedWordSchool(context), CabPreference.getSchoolAddress(context));
    }

    /**
     * An empty picked name falls back to the title, so a home with no saved name shows "Home". The
     * address line is set as stored and is empty when nothing is saved.
     */
    private static void bindRow(View row, String title, String pickedWord, String address) {
        ((TextView) row.findViewById(R.id.name)).setText(TextUtils.isEmpty(pickedWord) ? title : pickedWord);
        ((TextView) row.findViewById(R.id.address_line)).setText(address);
    }

    @SensorsDataInstrumented
    private void onRowClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        // Any view other than homeRow is treated as the company row.
        boolean home = v == homeRow;
        Intent intent = new Intent(getActivity(), AddAddressActivity.class);
        intent.putExtra("title", home ? HOME_TITLE : COMPANY_TITLE);
        // These values must match the ones FavoriteAddressListFragment checks; otherwise a tapped
        // address is not saved.
        intent.putExtra("option", home ? "option_home" : "option_school");
        startActivity(intent);
    }
}
