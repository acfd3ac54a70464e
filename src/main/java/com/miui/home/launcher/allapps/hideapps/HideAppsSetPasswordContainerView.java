/*
 * Drives choosing the hidden-apps lock password in two entries, saving a hash of it once both
 * entries match. Entries from the unlock widget arrive through unlockCallback, which checks them
 * against the stored first choice and moves the Stage. setStage then redraws the header, footer
 * buttons and input state from that Stage's fields. The footer buttons, handled in onClick, either
 * restart at Introduction or save and close the hidden-apps placeholder. Among the host page
 * callbacks, applyExtras picks the reset-password wording, onEnter restarts the flow, and onExit
 * and onPause act on whether a password now exists.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.animate.interpolator.AnimateInterpolator;
import com.miui.home.launcher.util.ActionCallback;
import com.miui.home.launcher.util.AnimationListenerAdapter;
import com.miui.home.launcher.util.CryptoUtils;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.launcher.widget.CommonLinearLayout;
import com.miui.home.launcher.widget.LinearLayoutWithDefaultTouchRecepient;
import com.miui.home.launcher.widget.LockPatternView;
import com.miui.home.launcher.widget.PasswordUnlockMediator;
import com.miui.home.launcher.widget.TypefaceIconSwitcher;
import com.mi.launcher.analytics.EventBuilder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class HideAppsSetPasswordContainerView extends LinearLayoutWithDefaultTouchRecepient implements View.OnClickListener, HideAppsPageCallback
{

	/**
	 * Entries shorter than this many characters are rejected with the ChoiceTooShort stage: a
	 * 3-character entry fails, and a 4-character one is kept as the first choice.
	 */
	public static int minPasswordLength = 4; //min password length is 4
	private Context context;
	/**
	 * Current step of the flow; unlockCallback and onClick read it to decide what an entry or a
	 * button press means.
	 */
	private Stage stage;
	/**
	 * First accepted entry, kept until the confirming entry is compared against it; the Retry
	 * button clears it.
	 */
	private String password;
	private View titleBar;
	private TextSwitcher titleSwitcher;
	private TypefaceIconSwitcher leftButton;
	private TypefaceIconSwitcher rightButton;
	private TextView headerText;
	private TextView describeText;
	private TextView footerLeftButton;
	private TextView footerRightButton;
	private View footerDivider;
	private View bottomBarDivider;
	private CommonLinearLayout unlockView;
	private Launcher launcher;
	private Animation enterAnimation;
	private Animation exitAnimation;
	/**
	 * Set from the extras in applyExtras; when true, saving sends a change event on success and
	 * shows a success or failure toast.
	 */
	private boolean isFromResetPassword; //is from reset password normsl 

	/**
	 * Keep track internally of where the user is in choosing a pattern.
	 */
	protected enum Stage
	{

		// introduction: both footer buttons are hidden, the pattern may be entered
		Introduction(R.string.lockpattern_recording_intro_header, LeftButtonMode.Gone, RightButtonMode.Gone, true),

		// the entered pattern was too short: both footer buttons are hidden, the pattern may be entered again
		ChoiceTooShort(R.plurals.lockpattern_recording_incorrect_too_short, LeftButtonMode.Gone, RightButtonMode.Gone,
				true),

		// the first pattern was recorded: both footer buttons are hidden and the pattern is disabled
		// until the confirm stage is shown.
		FirstChoiceValid(R.string.lockpattern_pattern_entered_header, LeftButtonMode.Gone, RightButtonMode.Gone,
				false),

		// in this stage the user enters their pattern again to confirm it.
		// left button is "retry" and is enabled, right is "confirm" and is disabled.
		// pattern may be entered.
		NeedToConfirm(R.string.lockpattern_need_to_confirm, LeftButtonMode.Retry, RightButtonMode.ConfirmDisabled, true),

		// the pattern the user is trying to confirm wasn't the same. left button is "retry"
		// and enabled, right button is disabled. users may retry pattern.
		ConfirmWrong(R.string.lockpattern_need_to_unlock_wrong, LeftButtonMode.Retry, RightButtonMode.ConfirmDisabled,
				true),

		// the pattern the user entered and confirmed is valid. left button is "retry" and enabled, right is
		// "confirm" and enabled. users may retry pattern, or confirm.
		ChoiceConfirmed(R.string.lockpattern_pattern_confirmed_header, LeftButtonMode.Retry, RightButtonMode.Confirm,
				false);

		/**
		 * @param headerMessage
		 *            The message displayed at the top.
		 * @param leftMode
		 *            The mode of the left button.
		 * @param rightMode
		 *            The mode of the right button.
		 * @param patternEnabled
		 *            Whether the pattern widget is enabled.
		 */
		Stage(int headerMessage, LeftButtonMode leftMode, RightButtonMode rightMode, boolean patternEnabled)
		{
			this.headerMessage = headerMessage;
			this.leftMode = leftMode;
			this.rightMode = rightMode;
			// footerMessage is -1 for every stage declared here.
			this.footerMessage = -1;
			this.patternEnabled = patternEnabled;
		}

		/**
		 * Not final: enum constants are shared by every instance of this view, so setHeaderMessage
		 * and the mode setters change that stage for all of them.
		 */
		int headerMessage;
		public final void setHeaderMessage(int headerMessage)
		{
			this.headerMessage = headerMessage;
		}

		final int footerMessage;
		LeftButtonMode leftMode;
		public final void setLeftMode(LeftButtonMode leftMode)
		{
			this.leftMode = leftMode;
		}

		RightButtonMode rightMode;
		public final void setRightMode(RightButtonMode rightMode)
		{
			this.rightMode = rightMode;
		}

		/**
		 * When false, setStage disables input on the unlock widget, so no entries arrive in that
		 * stage.
		 */
		final boolean patternEnabled;
	}

	/**
	 * Text resource and enabled flag for the left footer button; for Gone, whose text is -1,
	 * setStage hides the button and both dividers and never reads the text.
	 */
	enum LeftButtonMode
	{
		Cancel(android.R.string.cancel, true),
		CancelDisable(android.R.string.cancel, false),
		Retry(R.string.lockpattern_retry_button_text, true),
		RetryDisabled(R.string.lockpattern_retry_button_text, false),
		Gone(-1, false);

		LeftButtonMode(int text, boolean enabled)
		{
			this.text = text;
			this.enabled = enabled;
		}

		final int text;
		final boolean enabled;
	}

	/**
	 * Text resource and enabled flag for the right footer button; for Gone, setStage hides only
	 * this button.
	 */
	enum RightButtonMode
	{
		Continue(R.string.lockpattern_continue_button_text, true),
		ContinueDisabled(R.string.lockpattern_continue_button_text, false),
		Confirm(R.string.lockpattern_confirm_button_text, true),
		ConfirmDisabled(R.string.lockpattern_confirm_button_text, false),
		Ok(android.R.string.ok, true),
		Gone(-1, false);

		RightButtonMode(int text, boolean enabled)
		{
			this.text = text;
			this.enabled = enabled;
		}

		private int text;
		public final void setText(int text)
		{
			this.text = text;
		}

		private boolean enabled;
	}

	/**
	 * Starts at Introduction with isFromResetPassword false; setup that needs child views waits
	 * for onFinishInflate. The exit animation's end listener sets this layout to GONE once the
	 * animation finishes.
	 */
	public HideAppsSetPasswordContainerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		stage = Stage.Introduction;
		this.context = context;
		isFromResetPassword = false;//defalut value is false
		launcher = Launcher.getLauncher(context);
		enterAnimation = AnimationUtils.loadAnimation(context, R.anim.thumbnail_editing_enter);
		enterAnimation.setInterpolator(new AnimateInterpolator());
		exitAnimation = AnimationUtils.loadAnimation(context, R.anim.thumbnail_editing_exit);
		exitAnimation.setAnimationListener(new AnimationListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
				super.onAnimationEnd(animation);
				// hide this view once the exit animation has finished
				setVisibility(View.GONE);
			}
		});
	}

	public HideAppsSetPasswordContainerView(Context context)
	{
		this(context, null);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		titleBar = findViewById(R.id.hide_apps_title_bar);
		titleSwitcher = (TextSwitcher)findViewById(R.id.tv_title);
		leftButton = (TypefaceIconSwitcher)findViewById(R.id.btn_left);
		rightButton = (TypefaceIconSwitcher)findViewById(R.id.btn_right);
		// The factory is set before the setText call below, because a TextSwitcher builds its
		// child views from the factory and setText needs them.
		titleSwitcher.setFactory(this::createTitleView);
		leftButton.setFactory(this::createLeftButtonView);
		rightButton.setFactory(this::createRightButtonView);

		titleSwitcher.setText(getResources().getString(R.string.hide_apps_setting_password_view_title));
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setPattern(R.integer.quit);
		// The title-bar left button quits by closing the hidden-apps placeholder.
		leftButton.setOnClickListener(this::onQuitClick);

		headerText = (TextView)findViewById(R.id.hide_apps_unlock_title);
		describeText = (TextView)findViewById(R.id.hide_apps_unlock_describe);
		PasswordUnlockMediator unlockMediator = (PasswordUnlockMediator)findViewById(R.id.passwordMediator);
		unlockMediator.showUnlockView();
		unlockView = unlockMediator.getUnlockView();
		// From here on, entries on the unlock widget arrive in unlockCallback.
		unlockView.setApplockUnlockCallback(unlockCallback);
		unlockView.setLightMode(true);
		footerLeftButton = (TextView)unlockView.findViewById(R.id.footerLeftButton);
		footerRightButton = (TextView)unlockView.findViewById(R.id.footerRightButton);
		footerDivider = unlockView.findViewById(R.id.footer_divider);
		bottomBarDivider = unlockView.findViewById(R.id.bottom_bar_divider);
		footerLeftButton.setOnClickListener(this);
		footerRightButton.setOnClickListener(this);

		// Must run last, since setStage writes to the header, the footer buttons, the dividers and
		// the unlock widget found above.
		setStage(Stage.Introduction);

	}

	private View createTitleView()
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		return inflater.inflate(R.layout.hide_apps_tittle_bar_title_content, null);
	}

	private View createLeftButtonView()
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		return inflater.inflate(R.layout.hide_apps_title_bar_btn, null);
	}

	private View createRightButtonView()
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		return inflater.inflate(R.layout.hide_apps_title_bar_btn, null);
	}

	@SensorsDataInstrumented
	private void onQuitClick(View v)
	{
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
		launcher.hideAppsPlaceHolder.close();
	}
	private ActionCallback unlockCallback = new ActionCallback()
	{
		@Override
		public final void onUnlockFailed()
		{
		}

		@Override
		public final void onPatternCleared()
		{
		}

		@Override
		public final void onUnlockSucceeded()
		{
		}

		@Override
		public final void onPasswordEntered(String password)
		{
			// Confirm branch: the entry is compared with the first choice. For example, a first
			// choice of 1234 followed by 1234 gives ChoiceConfirmed, while 1243 gives
			// ConfirmWrong, where another attempt is allowed.
			if (stage == Stage.NeedToConfirm || stage == Stage.ConfirmWrong)
			{
				if (HideAppsSetPasswordContainerView.this.password == null)
				{
					// password is set before FirstChoiceValid and cleared only by Retry, which
					// returns to Introduction, so a null here means the stages are out of step.
					throw new IllegalStateException("null chose pattern in stage 'need to confirm");
				}
				if (HideAppsSetPasswordContainerView.this.password.equals(password))
				{
					setStage(Stage.ChoiceConfirmed);
				}
				else
				{
					setStage(Stage.ConfirmWrong);
				}
			}
			else if (stage == Stage.Introduction || stage == Stage.ChoiceTooShort)
			{
				// Empty entries are ignored and leave the stage unchanged; entries made in
				// FirstChoiceValid or ChoiceConfirmed reach neither branch.
				if (!TextUtils.isEmpty(password))
				{
					if (password.length() < minPasswordLength)
					{
						setStage(Stage.ChoiceTooShort);
					}
					else
					{
						HideAppsSetPasswordContainerView.this.password = password;
						setStage(Stage.FirstChoiceValid);
					}
				}
			}
		}

		@Override
		public final void onPatternStart()
		{

		}

		@Override
		public final void onPatternInProgress()
		{
			// While an entry is being drawn, both footer buttons are disabled; the next setStage
			// restores them from the stage's modes.
			headerText.setText(R.string.lockpattern_recording_inprogress);
			footerLeftButton.setEnabled(false);
			footerRightButton.setEnabled(false);
		}
	};

	/**
	 * Updates the messages and buttons appropriate to what stage the user is at in choosing a view.
	 */
	protected final void setStage(Stage stage)
	{

		this.stage = stage;

		if (stage == Stage.ChoiceTooShort)
		{
			// Plural resource: the first 4 selects the plural form and the second is the number
			// shown in the message.
			headerText.setText(getResources().getQuantityString(stage.headerMessage, 4, 4));
		}
		else
		{
			headerText.setText(stage.headerMessage);
		}

		// footer buttons follow the modes of the stage
		if (stage.leftMode == LeftButtonMode.Gone)
		{
			// INVISIBLE rather than GONE, so the footer keeps its layout space.
			footerLeftButton.setVisibility(View.INVISIBLE);
			footerDivider.setVisibility(View.INVISIBLE);
			bottomBarDivider.setVisibility(View.INVISIBLE);
		}
		else
		{
			footerLeftButton.setVisibility(View.VISIBLE);
			footerLeftButton.setText(stage.leftMode.text);
			footerLeftButton.setEnabled(stage.leftMode.enabled);
			footerDivider.setVisibility(View.VISIBLE);
			bottomBarDivider.setVisibility(View.VISIBLE);
		}
		if (stage.rightMode == RightButtonMode.Gone)
		{
			footerRightButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			footerRightButton.setVisibility(View.VISIBLE);
			footerRightButton.setText(stage.rightMode.text);
			footerRightButton.setEnabled(stage.rightMode.enabled);
		}

		// same for whether the patten is enabled
		if (stage.patternEnabled)
		{
			unlockView.enableInput();
		}
		else
		{
			unlockView.disableInput();
		}
		// Resets the display to Correct first; the wrong-entry cases below override it.
		unlockView.setDisplayMode(LockPatternView.DisplayMode.Correct);

		switch (this.stage)
		{
			case Introduction:
				unlockView.resetPattern();
				break;
			case ChoiceTooShort:
				unlockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				// The wrong entry stays on screen until the widget's delayed reset clears it.
				unlockView.resetPatternDelayed();
				break;
			case FirstChoiceValid:
				// The FirstChoiceValid header stays for 500 ms before the flow moves to
				// NeedToConfirm, while the pattern is cleared at once.
				unlockView.postDelayed(this::showConfirmStage, 500);
				unlockView.resetPattern();
				break;
			case NeedToConfirm:
				unlockView.resetPattern();
				unlockView.enableInput();
				break;
			case ConfirmWrong:
				unlockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				unlockView.resetPatternDelayed();
				break;
			case ChoiceConfirmed:
				unlockView.disableInput();
				break;
			default:
				break;
		}
	}
	private void showConfirmStage()
	{
		setStage(Stage.NeedToConfirm);
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v)
	{
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
		if (v == footerLeftButton)
		{
			// Retry drops the first choice and restarts. In stages whose left mode is Gone the
			// button is invisible, so any other mode ends in the exception.
			if (stage.leftMode == LeftButtonMode.Retry)
			{
				password = null;
				unlockView.resetPattern();
				setStage(Stage.Introduction);
			}
			else
			{
				throw new IllegalStateException("left footer button pressed , but stage of " + stage
						+ " doesn't make sense");
			}
		}
		else if (v == footerRightButton)
		{

			// No stage declared here uses Continue, so this branch runs only if setRightMode has
			// assigned it to a stage.
			if (stage.rightMode == RightButtonMode.Continue)
			{
				if (stage == Stage.FirstChoiceValid)
				{
					setStage(Stage.NeedToConfirm);
				}
				else
				{
					throw new IllegalStateException("expected ui stage " + Stage.ChoiceConfirmed 
							+ " when button is "
							+ RightButtonMode.Continue);
				}
			}
			else if (stage.rightMode == RightButtonMode.Confirm)
			{
				if (stage == Stage.ChoiceConfirmed)
				{
					// A missing first choice sends the flow back to Introduction instead of
					// saving.
					if (TextUtils.isEmpty(password))
					{
						setStage(Stage.Introduction);
						Log.w("HASetPwdContainerView","password is null");
						return;
					}
					boolean result = false;
					try
					{
						// The MD5 digest is stored rather than the text; if hashing throws,
						// setLockPassword is never called and result stays false.
						HideAppsUtils.setLockPassword(CryptoUtils.md5(password));
						result = true;
					}
					catch (NoSuchAlgorithmException | UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
					// Feedback is given only in the reset flow. For example, a true result sends
					// Hide_Apps_Change and shows the success toast, and a false one shows the
					// failure toast.
					if (isFromResetPassword)
					{
						if(result){
							EventBuilder.create("Hide_Apps_Change").send();
						}
						int toastResId = result ? R.string.hide_apps_reset_pwd_success : R.string.hide_apps_reset_pwd_failed;
						LauncherUtils3.showToast(getContext(), toastResId, Toast.LENGTH_SHORT);
					}
					// The placeholder closes whether or not saving succeeded.
					launcher.hideAppsPlaceHolder.close();
				}
				else
				{
					throw new IllegalStateException("expected ui stage " + Stage.ChoiceConfirmed
							+ " when button is " + RightButtonMode.Confirm);
				}
			}
		}
	}

	@Override
	public void onExit()
	{
		// Leaving the page with no saved password turns the fingerprint lock setting off.
		if (!HideAppsUtils.hasLockPassword())
		{
			HideAppsUtils.setFingerprintLockEnabled(false);
		}
	}

	/**
	 * This page and interceptTouchEvent both return false, so the page never reports itself at top
	 * and never claims touch events.
	 */
	@Override
	public boolean isAtTop()
	{
		return false;
	}

	@Override
	public void onResume()
	{

	}

	@Override
	public boolean interceptTouchEvent(MotionEvent ev)
	{
		return false;
	}

	@Override
	public void onPause()
	{
		// Acts only once a password exists: it resets hideAppsTouchHelper when the hidden view is
		// not shown, and shows the hidden-apps content page when it is.
		if (HideAppsUtils.hasLockPassword())
		{
			AllAppsContainerView allAppsContainerView = launcher.allAppsContainer;
			if (!allAppsContainerView.isHideView) {
				allAppsContainerView.hideAppsTouchHelper.reset(false);
			}
			if(allAppsContainerView.isHideView){
				allAppsContainerView.hideAppsContainer.showContentPage();
			}
		}
	}

	/**
	 * Every entry restarts at Introduction; the stored first choice is not cleared here.
	 */
	@Override
	public void onEnter()
	{
		// start over at the Introduction stage
		setStage(Stage.Introduction);
	}

	@Override
	public void applyExtras(Bundle extras)
	{
		// Null extras keep the previous isFromResetPassword value and title.
		if (null == extras)
		{
			return;
		}
		// A missing key reads as false, which also clears a flag left over from an earlier call.
		isFromResetPassword = extras.getBoolean("is_from_reset_password",false);
		if(isFromResetPassword)
		{
			titleSwitcher.setText(getResources().getString(R.string.hide_apps_reset_password_title));
		}
	}
}
