/*
 * Guards the hidden-apps page with a pattern or password and, when allowed, with a fingerprint.
 * The unlock widget reports through unlockCallback and fingerprint results arrive through
 * WeakFingerprintCallback; on success, both stop fingerprint verification and then show either the
 * close-hidden-apps dialog or the container's content page. isVerifying allows one authentication
 * request at a time, and the page callbacks start it on enter and resume and stop it on exit and
 * pause. A preference listener, registered while the view is attached, resets the stage and
 * restarts verification when the fingerprint setting changes.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.launcher.analytics.EventBuilder;
import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.compat.FingerprintCompat;
import com.miui.home.launcher.dialog.CustomDialog;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.data.pref.PrefChangeListener;
import com.miui.home.launcher.util.ActionCallback;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.launcher.widget.CommonLinearLayout;
import com.miui.home.launcher.widget.LockPatternView;
import com.miui.home.launcher.widget.PasswordUnlockMediator;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;

public class HideAppsUnlockContainerView extends RelativeLayout implements HideAppsPageCallback {

    /**
     * True between onPatternStart and onPatternCleared; while it is true, isAtTop and
     * interceptTouchEvent return false and onResume does not return to the workspace.
     */
    private boolean isPatternInProgress = false;
    /**
     * Keeps startFingerprintVerify from calling authenticate again while a request is running;
     * stopFingerprintVerify or a failed authenticate call clears it.
     */
    private boolean isVerifying;
    /**
     * Set from extras; when true, success shows the close-hidden-apps dialog instead of the
     * content page, and the preference listener does nothing.
     */
    private boolean isFromCloseVerify = false;
    /**
     * Set by setUp; it must be set before an unlock succeeds outside the close flow, because both
     * success paths call its showContentPage.
     */
    private HideAppsContainerView container;
    private FingerprintCompat compat;
    private Context context;
    private CommonLinearLayout unlockView;
	private Launcher launcher;
    private TextView headerText;
    private TextView footerText;
    private TextView forgetPatternButton;
    private ImageView fingerIcon;
    private CustomDialog forgetPasswordDialog;

    protected enum Stage {
        NeedToUnlock,
        NeedToUnlockWrongByPattern,
        NeedToUnlockWrongByFingerPrint,
    }
	
	public HideAppsUnlockContainerView(Context context) {
		this(context, null);
	}

	public HideAppsUnlockContainerView(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}

	public HideAppsUnlockContainerView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		this.context = context;
		compat = FingerprintCompat.getInstance(context);
		launcher = Launcher.getLauncher(context);
		createForgetPasswordDialog();
		// On devices where SystemUtil.isFodDevice() is true, bottom padding of the dp170 dimension
		// is added.
		if (SystemUtil.isFodDevice()) {
			setPaddingRelative(0 , 0, 0, getResources().getDimensionPixelSize(R.dimen.dp170));
		}
	}

	private void createForgetPasswordDialog() {
		CustomDialog.DialogBuilder forgetPwDialogBuilder = new CustomDialog.DialogBuilder(
				getContext())
				.setTitle(R.string.password_forget_pattern_title)
				.setMessage(
						getResources().getString(R.string.password_forget_pattern_message,
								"recovery@mail.example"))
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok,
						this::onSendEmailClick);
		forgetPasswordDialog = CustomDialog.create(forgetPwDialogBuilder.params);
		// Dismissing restarts fingerprint verification, which onForgetPatternClick stopped, and
		// drops the dialog so that the next click builds a new one.
		forgetPasswordDialog.setOnDismissListener(this::onDialogDismiss);
	}

	@SensorsDataInstrumented
	private void onSendEmailClick(View view)
	{
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
		LauncherUtils3.sendEmail(
				"recovery@mail.example",getResources().getString(R.string.password_forget_pattern_title), "");
	}

	private void onDialogDismiss(DialogInterface dialog)
	{
		startFingerprintVerify();
		forgetPasswordDialog = null;
	}


	/**
	 * This method and interceptTouchEvent return true only while no pattern is being drawn.
	 */
	@Override
	public boolean isAtTop() {
		return !isPatternInProgress;
	}

	@Override
	public boolean interceptTouchEvent(MotionEvent ev) {
		return !isPatternInProgress;
	}

	/**
	 * Leaves the page in its starting state, with the stage reset, verification stopped and the
	 * footer message cleared.
	 */
	@Override
	public void onExit() {
		setStage(Stage.NeedToUnlock);
		stopFingerprintVerify();
		footerText.setText("");
	}

    public void setUp(HideAppsContainerView container) {
        this.container = container;
    }

    public final void startFingerprintVerify() {
        // Starts only when not already verifying and the fingerprint is usable; isVerifying is set
        // before the call, so a second call made meanwhile is refused.
        if (!isVerifying && canUseFingerprint()) {
            isVerifying = true;

            try {
                compat.authenticate(new WeakFingerprintCallback(this));
            } catch (Exception e) {
                // Cleared on failure, so a later call can try again.
                isVerifying = false;
                e.printStackTrace();
            }
        }

    }

    public final void stopFingerprintVerify() {
        // cancelAuthentication is called even when no request is running.
        isVerifying = false;
        compat.cancelAuthentication();
    }

    @Override
    public void applyExtras(Bundle extras) {
		if (null == extras)
		{
			return;
		}
		// A missing key reads as false, while null extras keep the earlier value.
		isFromCloseVerify = extras.getBoolean("is_from_close_hide_apps_verify", false);
		if(isFromCloseVerify)
		{
			headerText.setText(R.string.hide_apps_close_hide_apps_icon_title);
		}
    }

    @Override
    public void onEnter() {
        setStage(Stage.NeedToUnlock);
        if (canUseFingerprint()) {
            startFingerprintVerify();
        }

    }

    @Override
    public void onResume() {
        if (canUseFingerprint()) {
            startFingerprintVerify();
        } else {
            // The fingerprint cannot be used here. The lock setting is turned off only when
            // hardware, enrolled fingerprints or LauncherUtils3.isFingerprintAllowed is lacking,
            // not when the setting alone is off.
            if (!compat.isHardwareDetected() || !compat.hasEnrolledFingerprints() || !LauncherUtils3.isFingerprintAllowed(context)) {
                HideAppsUtils.setFingerprintLockEnabled(false);
            }
            // The launcher then returns to the workspace, except in the close-verify flow or while
            // a pattern is being drawn.
            if (!isFromCloseVerify && !isPatternInProgress) {
				launcher.showWorkspace(true);
			}
        }
    }

    @Override
    public void onPause() {
        stopFingerprintVerify();
        footerText.setText("");
    }

    /**
     * Closes an open forget-password dialog, then returns to NeedToUnlock with verification
     * stopped and the footer cleared.
     */
    public final void resetUnlockState() {
        if (forgetPasswordDialog != null && forgetPasswordDialog.isShowing()) {
            forgetPasswordDialog.dismiss();
        }
        setStage(Stage.NeedToUnlock);
        stopFingerprintVerify();
        footerText.setText("");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        PasswordUnlockMediator unlockMediator = (PasswordUnlockMediator) findViewById(R.id.passwordMediator);
        unlockMediator.showUnlockView();
        unlockView = unlockMediator.getUnlockView();
        unlockView.setApplockUnlockCallback(unlockCallback);
        unlockView.setLightMode(true);
        headerText = (TextView) findViewById(R.id.headerText);
        footerText = (TextView) findViewById(R.id.footerText);
        fingerIcon = (ImageView) findViewById(R.id.fingerIcon);
        forgetPatternButton = (TextView) unlockView.findViewById(R.id.forgetPattern);
        forgetPatternButton.setOnClickListener(this::onForgetPatternClick);

        setStage(Stage.NeedToUnlock);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so the listener is registered only
        // while the view is attached.
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("hideapps_lock_use_fingerprint_state", fingerprintPrefObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DefaultPrefManager.sInstance.unRegisterOnSharedPreferenceChangeListener(fingerprintPrefObserver);
    }

    private boolean canUseFingerprint() {
        // All four must hold: hardware present, fingerprints enrolled, the hidden-apps fingerprint
        // lock setting on, and LauncherUtils3.isFingerprintAllowed true.
        return compat.isHardwareDetected() && compat.hasEnrolledFingerprints() && HideAppsUtils.isFingerprintLockEnabled() && LauncherUtils3.isFingerprintAllowed(context);
    }

    private void setStage(Stage stage) {
        switch (stage) {
            case NeedToUnlock: {
                // Clears the pattern, re-enables input and hides the footer message. The finger
                // icon is GONE on isFodDevice devices and otherwise follows canUseFingerprint.
                unlockView.resetPattern();
                unlockView.setEnabled(true);
                footerText.setVisibility(View.INVISIBLE);
                if (SystemUtil.isFodDevice()) {
                    fingerIcon.setVisibility(View.GONE);
                } else {
                    fingerIcon.setVisibility(canUseFingerprint() ? View.VISIBLE : View.INVISIBLE);
                }
                break;
            }
            case NeedToUnlockWrongByPattern: {
                // Keeps the wrong pattern shown until the delayed reset, disables the widget, and
                // shakes the footer message.
                unlockView.resetPatternDelayed();
                unlockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                unlockView.setEnabled(false);
                footerText.setText(R.string.lockpattern_access_need_to_unlock_wrong_pattern);
                footerText.setVisibility(View.VISIBLE);
                HideAppsUtils.shakeView(footerText);
                break;
            }
            case NeedToUnlockWrongByFingerPrint: {
                // Disables the widget and shakes the fingerprint error message, leaving any drawn
                // pattern as it is.
                unlockView.setEnabled(false);
                footerText.setVisibility(View.VISIBLE);
                footerText.setText(R.string.lockpattern_access_need_to_unlock_wrong_fingerprint);
                HideAppsUtils.shakeView(footerText);
            }
            default:
                return;
        }
    }
	@SensorsDataInstrumented
	private void onForgetPatternClick(View view)
	{
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
		stopFingerprintVerify();

		LauncherUtils3.onForgetPatternClicked();
		// The dialog is null after a dismiss, so it is rebuilt here before being shown.
		if (forgetPasswordDialog == null)
		{
			createForgetPasswordDialog();
		}
		forgetPasswordDialog.show();
	}


	private PrefChangeListener fingerprintPrefObserver = new PrefChangeListener(new Handler()) {
		@Override
		public void onPrefChanged(String key) {
			// Ignored in the close-verify flow; otherwise verification restarts only when all apps
			// are visible and the container is on page 0.
			if (isFromCloseVerify) {
				return;
			}
			setStage(Stage.NeedToUnlock);
			if (launcher.isAllAppsVisible() && container != null && container.currentPage == 0) {
				startFingerprintVerify();
			}
		}
	};


	private ActionCallback unlockCallback = new ActionCallback() {
		@Override
		public void onUnlockFailed() {
			setStage(Stage.NeedToUnlockWrongByPattern);
		}// Pattern is not correct

		@Override
		public void onUnlockSucceeded() {
			stopFingerprintVerify();
			// Same outcome as WeakFingerprintCallback.onVerifySuccess.
			if (isFromCloseVerify) {
				launcher.showCloseHideAppsDialog();
			} else {
				container.showContentPage();
				EventBuilder.create("Page_View").addParam("page_name", "hide_app").send();
			}
		}

		@Override
		public void onPatternInProgress() {
		}

		@Override
		public void onPatternStart() {
			if (!isPatternInProgress) {
				isPatternInProgress = true;
			}

		}

		@Override
		public void onPatternCleared() {
			isPatternInProgress = false;
		}

		@Override
		public void onPasswordEntered(String password) {
		}
	};

	// Holds the view weakly so a pending fingerprint authentication does not leak it
	static final class WeakFingerprintCallback implements FingerprintCallback {
		/**
		 * The weak reference lets the view be collected while authentication is pending; each
		 * callback returns early once the view is gone.
		 */
		private WeakReference<HideAppsUnlockContainerView> callbackRef;

		public WeakFingerprintCallback(HideAppsUnlockContainerView callback) {
			callbackRef = new WeakReference<>(callback);
		}

		@Override
		public final void onVerifySuccess() {
			HideAppsUnlockContainerView callback = callbackRef.get();
			if (callback == null) {
				return;
			}

			// Stops verification first, then shows the close dialog or the content page, as
			// onUnlockSucceeded does.
			callback.stopFingerprintVerify();
			if (callback.isFromCloseVerify) {
				callback.launcher.showCloseHideAppsDialog();
			} else {
				callback.container.showContentPage();
				EventBuilder.create("Page_View").addParam("page_name", "hide_app").send();
			}
		}

		@Override
		public final void onWrongFingerprint() {
			HideAppsUnlockContainerView callback = callbackRef.get();
			if (callback == null) {
				return;
			}

			// Shows the fingerprint error and vibrates; verification is not stopped here.
			callback.setStage(Stage.NeedToUnlockWrongByFingerPrint);
			HideAppsUtils.vibrate(callback.getContext());
		}

		@Override
		public final void onNoMoreAttempts() {
			HideAppsUnlockContainerView callbackRef = this.callbackRef.get();
			if (callbackRef == null) {
				return;
			}
			// Makes the footer visible, since NeedToUnlock hides it, then shows the
			// no-more-attempts message and stops verification, which clears isVerifying so that
			// verification can be started again later.
			if (callbackRef.footerText.getVisibility() != View.VISIBLE) {
				callbackRef.footerText.setVisibility(View.VISIBLE);
			}

			callbackRef.footerText.setText(R.string.lockpattern_fingerprint_no_more_available);
			callbackRef.stopFingerprintVerify();
		}
	}

}
