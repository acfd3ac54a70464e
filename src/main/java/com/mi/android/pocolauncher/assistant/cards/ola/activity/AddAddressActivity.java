/*
 * Shows one of three fragments in the content area: an authorization prompt, the favorite address
 * list, or a no-network screen. The choice depends on network availability and on whether a login
 * token is stored. onResume and the refresh button recompute the status, and a result from the
 * authorization web flow sets it directly. The refresh icon spins during reloads, and a delayed
 * handler message stops it. The status field, the three reused fragment instances and the option
 * extra are shared across these paths.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.activity.BaseContentActivity;
import com.mi.android.pocolauncher.assistant.cards.ola.data.CabPreference;
import com.mi.android.pocolauncher.assistant.cards.ola.fragment.AuthorizationFragment;
import com.mi.android.pocolauncher.assistant.cards.ola.fragment.FavoriteAddressListFragment;
import com.mi.android.pocolauncher.assistant.cards.ola.fragment.NoNetworkFragment;
import com.mi.android.globallauncher.commonlib.util.NetworkUtils2;
import com.mi.android.pocolauncher.assistant.widget.CustomActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class AddAddressActivity extends BaseContentActivity {
    private static final String TAG = "AddAddressActivity";
    private AuthorizationFragment authorizationFragment;
    private FragmentManager fragmentManager;
    private NoNetworkFragment noNetworkFragment;
    private FavoriteAddressListFragment favoriteFragment;
    private FragmentTransaction transaction;
    private String loginToken;
    private ImageView refreshButton;
    private ObjectAnimator rotateAnimator;
    /**
     * Written by determineStatus or onActivityResult; showCurrentFragment reads it and assumes it
     * is non-null.
     */
    private Status status;

    /**
     * Receives message 0 to stop the refresh spin, and holds the activity only weakly.
     */
    private CancelAnimationHandler handler = new CancelAnimationHandler(this);
    private String option;
    /**
     * Starts the spin, then reloads favorites in place if that fragment is attached. Otherwise it
     * re-checks network and token, which can swap the fragment.
     */
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public final void onClick(View view) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            AddAddressActivity.this.rotateAnimator.start();
            if (AddAddressActivity.this.favoriteFragment.isAdded()) {
                AddAddressActivity.this.favoriteFragment.loadFavorites();
            } else {
                AddAddressActivity.this.updateState();
            }
        }
    };

    enum Status {
        NOT_AUTHORIZED,
        REQUESTING_FAVORITE_ADDRESS,
        NO_NETWORK
    }

    /**
     * The fragments are created once here and reused, so each show method can test isAdded on the
     * same instance. The option extra is handed to the favorites fragment later. The animator
     * turns the action button one full turn in 500 ms.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        CustomActionBar actionBar = this.actionBar;
        Intent intent = getIntent();
        String stringExtra = intent.getStringExtra("title");
        this.option = intent.getStringExtra("option");
        actionBar.setTitle(stringExtra);
        actionBar.setActionBtnImgRes(R.drawable.ms_ola_refresh);
        actionBar.setActionBtnClickListener(this.refreshClickListener);
        this.refreshButton = actionBar.getActionBtn();
        this.fragmentManager = getFragmentManager();
        this.authorizationFragment = new AuthorizationFragment();
        this.favoriteFragment = new FavoriteAddressListFragment();
        this.noNetworkFragment = new NoNetworkFragment();
        this.rotateAnimator = ObjectAnimator.ofFloat(this.refreshButton, "rotation", new float[]{0.0f, 360.0f});
        this.rotateAnimator.setDuration(500L);
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.ms_layout_ola_favorite_address;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateState();
    }

    /**
     * Status must be computed before showCurrentFragment reads it.
     */
    private void updateState() {
        determineStatus();
        showCurrentFragment();
    }

    /**
     * Network is checked first, so with no connection the no-network screen wins even when a token
     * is stored. Online, a non-empty stored token selects the favorites list.
     */
    private void determineStatus() {
        if (!NetworkUtils2.isNetworkAvailable(this)) {
            this.status = Status.NO_NETWORK;
        } else if (hasLoginToken()) {
            this.status = Status.REQUESTING_FAVORITE_ADDRESS;
        } else {
            this.status = Status.NOT_AUTHORIZED;
        }
    }

    /**
     * Message 0 fires after 2000 ms and cancels the rotation if it is still running.
     */
    private void scheduleTimeout() {
        this.handler.sendEmptyMessageDelayed(0, TimeUnit.SECONDS.toMillis(2));
    }

    /**
     * Also caches the read token in loginToken as a side effect.
     */
    private boolean hasLoginToken() {
        this.loginToken = CabPreference.getLoginToken(this);
        return !TextUtils.isEmpty(this.loginToken);
    }

    /**
     * Every fragment switch schedules the timeout, so a spin started by a refresh that ends up
     * here is cancelled within two seconds.
     */
    private void showCurrentFragment() {
        scheduleTimeout();
        if (this.status.equals(Status.NOT_AUTHORIZED)) {
            showAuthorizationFragment();
        } else if (this.status.equals(Status.REQUESTING_FAVORITE_ADDRESS)) {
            showFavoriteFragment();
        } else if (this.status.equals(Status.NO_NETWORK)) {
            showNoNetworkFragment();
        }
    }

    private void showAuthorizationFragment() {
        // replace swaps out whichever fragment sits in R.id.content. Skipping an already added
        // fragment avoids re-committing it on every resume.
        if (!this.authorizationFragment.isAdded()) {
            this.transaction = this.fragmentManager.beginTransaction();
            this.transaction.replace(R.id.content, this.authorizationFragment).commit();
        }
    }

    private void showFavoriteFragment() {
        if (!this.favoriteFragment.isAdded()) {
            this.transaction = this.fragmentManager.beginTransaction();
            this.transaction.replace(R.id.content, this.favoriteFragment).commit();
            // Set right after commit, before the asynchronous transaction runs, and only when the
            // fragment is newly shown.
            this.favoriteFragment.option = this.option;
        }
    }

    private void showNoNetworkFragment() {
        if (!this.noNetworkFragment.isAdded()) {
            this.transaction = this.fragmentManager.beginTransaction();
            this.transaction.replace(R.id.content, this.noNetworkFragment).commit();
        }
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        if (i2 == 100) {
            boolean booleanExtra = intent.getBooleanExtra("access_token_status", false);
            "weather has access_token = ".concat(String.valueOf(booleanExtra));
            if (booleanExtra) {
                this.status = Status.REQUESTING_FAVORITE_ADDRESS;
            } else {
                this.status = Status.NOT_AUTHORIZED;
            }
            showCurrentFragment();
        }
    }

    /**
     * The authorization activity calls this before finishing; code 100 is the value
     * onActivityResult filters on.
     */
    public static void setAuthorizationResult(Activity activity, boolean hasToken) {
        Intent intent = new Intent(activity, AddAddressActivity.class);
        intent.putExtra("access_token_status", hasToken);
        activity.setResult(100, intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.rotateAnimator != null && this.rotateAnimator.isRunning()) {
            this.rotateAnimator.cancel();
        }
        this.handler.removeCallbacksAndMessages(null);
    }

    /**
     * Being a static nested class with a WeakReference keeps a pending delayed message from
     * holding a destroyed activity.
     */
    static final class CancelAnimationHandler extends Handler {
        private WeakReference<AddAddressActivity> activityRef;

        public CancelAnimationHandler(AddAddressActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            // Only message 0 is handled; a collected activity or a missing animator is ignored.
            if (message.what == 0) {
                AddAddressActivity activity = this.activityRef.get();
                if (activity != null && activity.rotateAnimator != null) {
                    activity.rotateAnimator.cancel();
                }
            }
        }
    }
}
