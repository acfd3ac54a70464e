/*
 * Guide screen that asks for storage permission with an allow button and a skip link. createView
 * inflates the layout and makes this object the click listener of both. Either tap marks the guide
 * completed and the first-launch guide shown. Allow starts the system request, and the guide ends
 * in onResult when the answer arrives; skip ends it at once through guideHost.
 */
package com.miui.home.launcher.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.PermissionUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class StoragePermissionGuide extends BaseGuide implements View.OnClickListener {
    private Context context;
    private View rootView;

    public StoragePermissionGuide(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public final void createView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.launcher_first_guide_storage_permission, null);
        TextView requestPermissionButton = rootView.findViewById(R.id.text_permission_allow);
        TextView skipText = rootView.findViewById(R.id.text_skip);
        requestPermissionButton.setOnClickListener(this);
        skipText.setOnClickListener(this);
    }


    @Override
    public final View getGuideView() {
        return rootView;
    }

    @Override
    public final boolean needsGuide() {
        // Needed only when storage permission is missing and requesting it is enabled.
        return !PermissionUtils.hasStoragePermission(context) && PermissionUtils.isRequestPermissionEnabled();
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        int id = v.getId();
        // The guide stays open here and finishes when the host passes the permission answer to
        // onResult.
        if (id == R.id.text_permission_allow) {
            completed = true;
            DefaultPrefManager.sInstance.setIsFirstLaunchGuideShown();
            PermissionUtils.requestStoragePermission(context);
        } else if (id == R.id.text_skip) {
            completed = true;
            DefaultPrefManager.sInstance.setIsFirstLaunchGuideShown();
            guideHost.finishGuiding();
        }
    }


    @Override
    public final void onResult(boolean granted) {
        super.onResult(granted);
        // The guide ends whether permission was granted or denied.
        guideHost.finishGuiding();
    }
}
