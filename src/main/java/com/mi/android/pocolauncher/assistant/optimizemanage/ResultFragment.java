/*
 * Shows the result of a memory boost: a finish message chosen from the host activity's boostFailed
 * flag, free and total memory, an animated finish icon and a banner ad. onCreateView binds the
 * views, fills the texts, registers loader 324 and requests the ad. onViewCreated then plays the
 * entrance animations on those views, and onDestroyView releases the ad under the same placement
 * id. The host must be OptimizemanageMainActivity, because the flag is read through a cast.
 */
package com.mi.android.pocolauncher.assistant.optimizemanage;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.android.globallauncher.advertise.AdvertiseManager;
import com.mi.android.globallauncher.commonlib.util.MemoryInfo;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.util.FileSizeUtil;

public class ResultFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Object> {
    /**
     * These view references are set in onCreateView and later used by onViewCreated and
     * onDestroyView, so they stay null until the layout is inflated.
     */
    private TextView finishText;
    private ImageView finishIcon;
    private FrameLayout adContainer;
    private TextView memoryText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ms_om_clean_result_layout,
                null, false);

        finishIcon = (ImageView) rootView.findViewById(R.id.clean_finish_icon);
        adContainer = (FrameLayout) rootView.findViewById(R.id.clean_result_ad_container_view);
        memoryText = (TextView) rootView.findViewById(R.id.clean_memory_text);
        // Both values are read from the shared MemoryInfo instance each time the view is created.
        long freeMemory = MemoryInfo.getInstance().getFreeMemory();
        long totalMemory = MemoryInfo.getInstance().getTotalMemory();

        // The text is the available-memory label, a space, then a formatted string filled with
        // free memory first and total memory second.
        memoryText.setText(getResources().getString(R.string.ms_optimize_result_available_memory_info) +
        " " + getResources().getString(R.string.ms_om_memory_clean_memory_info_text, FileSizeUtil.formatFileSize(getActivity(), freeMemory, false), FileSizeUtil.formatFileSize(getActivity(), totalMemory, true)));

        finishText = (TextView) rootView.findViewById(R.id.clean_finish_text);
        // When the boost failed, the not-finished message is shown and the memory line is hidden;
        // otherwise the no-need-to-clean message is used.
        if(((OptimizemanageMainActivity)getActivity()).boostFailed){
            finishText.setText(R.string.ms_om_not_finish_speedboost);
            memoryText.setVisibility(View.GONE);
        } else {
            finishText.setText(R.string.ms_memory_clean_no_need_clean);
        }

        // restart the loader when the fragment is recreated on API 24+
        Loader<Object> loader = getLoaderManager().getLoader(324);
        LoaderManager lm = getLoaderManager();

        // Registers this fragment as the callbacks for loader 324; the loader looked up before
        // this call only decides whether the restart below runs.
        lm.initLoader(324, null, this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (savedInstanceState != null && loader != null) {
                lm.restartLoader(324, null, this);
            }
        }
        // The ad is shown in adContainer, and the same placement id is passed to releaseBannerAd
        // in onDestroyView.
        AdvertiseManager.INSTANCE.requestAndShowBigBannerAd("1.339.2.4",
                adContainer);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scale starts at 0 so the icon stays hidden through the 300 ms start delay, then grows to
        // full size over the next 400 ms.
        finishIcon.setScaleY(0);
        finishIcon.setScaleX(0);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(finishIcon, "scaleX",
                0f, 1f);
        animatorX.setStartDelay(300);
        animatorX.setDuration(400);
        animatorX.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorX.start();

        ObjectAnimator yAnimtor = ObjectAnimator.ofFloat(finishIcon, "scaleY",
                0f, 1f);
        yAnimtor.setDuration(400);
        yAnimtor.setStartDelay(300);
        yAnimtor.setInterpolator(new AccelerateDecelerateInterpolator());
        yAnimtor.start();

        // The icon's fade has no start delay, so it runs from 0 ms, before the scale-up begins.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(finishIcon,
                "alpha", 0.0f, 1.0f);
        alphaAnimator.setDuration(400);
        alphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimator.start();

        ObjectAnimator alphaAnimator1 = ObjectAnimator.ofFloat(finishText,
                "alpha", 0.0f, 1.0f);
        alphaAnimator1.setDuration(400);
        animatorX.setStartDelay(300);
        alphaAnimator1.setStartDelay(600);
        // Alpha is zeroed by hand so the text stays hidden during its 600 ms delay, before the
        // animator begins setting values; the text appears only after the icon has started
        // growing.
        finishText.setAlpha(0f);
        alphaAnimator1.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimator1.start();

        ObjectAnimator alphaAnimator2 = ObjectAnimator.ofFloat(memoryText,
                "alpha", 0.0f, 1.0f);
        alphaAnimator2.setDuration(400);
        animatorX.setStartDelay(300);
        alphaAnimator2.setStartDelay(600);
        memoryText.setAlpha(0f);
        alphaAnimator2.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimator2.start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ad under the placement id used in onCreateView before emptying the
        // container.
        AdvertiseManager.INSTANCE.releaseBannerAd("1.339.2.4");
        adContainer.removeAllViews();
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

}
