/*
 * First-launch screen where the user picks between a recommended wallpaper and the current one,
 * agrees to the privacy terms and confirms. The constructor inflates the layout, sizes and loads
 * both previews, wires the click handlers and plays an intro animation after the first layout
 * pass. Choosing the current wallpaper needs storage permission, so several handlers request it
 * and rely on the owning guide's onResult to update the selection afterwards. On confirm,
 * completeGuide either requests permission or applies the choice and calls guide.finishGuide.
 */
package com.miui.home.launcher.guide;

import android.view.Gravity;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.miui.home.R;
import com.miui.home.launcher.dialog.CustomDialog;
import com.miui.home.launcher.util.PermissionUtils;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.launcher.util.ScreenUtils;
import com.mi.launcher.analytics.EventBuilder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.widget.PreviewSize;

public class WallpaperChoiceView extends RelativeLayout {
    private static final String TAG = "WallpaperChoiceView";
    /**
     * The inflated layout is never added to this RelativeLayout; callers display it through
     * getView.
     */
    private View rootView;
    private BaseGuide guide;
    private RelativeLayout pocoContainer;
    private RelativeLayout currentContainer;
    private ImageView currentImage;
    private ImageView recommendImage;
    private CheckBox pocoCheckBox;
    private CheckBox currentCheckBox;
    private CheckBox privacyCheckBox;
    private TextView permissionMsg;
    private TextView privacyText;
    private int screenWidth;
    /**
     * Becomes true once the user has agreed to the terms and confirmed. The owning guide reads it
     * after a permission answer to decide whether to finish.
     */
    boolean privacyChecked;
    /**
     * True when the current-wallpaper preview fell back to a plain colour because permission was
     * missing. The owning guide reads it and resets it.
     */
    boolean placeholderShown = false;
    LinearLayout privacyContainer;
    LinearLayout wallpaperContainer;
    ImageView logoImage;
    TextView okText;
    TextView titleText;
    int screenHeight;
    DisplayMetrics displayMetrics;
    private RequestOptions requestOptions;
    /**
     * Logo position from the layout, saved before the intro moves the logo and used as the end
     * point of its return path.
     */
    float x;
    float y;

    public WallpaperChoiceView(Context context, BaseGuide guide) {
        super(context, null);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.launcher_first_guide_wallpaper, null);
        this.guide = guide;

        displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Pixel size of the default display, used for the preview size and for all intro animation
        // positions.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        pocoContainer = rootView.findViewById(R.id.wallpaper_poco_container);
        currentContainer = rootView.findViewById(R.id.wallpaper_current_container);
        currentImage = rootView.findViewById(R.id.image_wallpaper_current);
        recommendImage = rootView.findViewById(R.id.image_wallpaper_recommend);
        pocoCheckBox = rootView.findViewById(R.id.checkbox_wallpaper_poco);
        currentCheckBox = rootView.findViewById(R.id.checkbox_wallpaper_current);
        privacyCheckBox = rootView.findViewById(R.id.checkbox_privacy);
        permissionMsg = rootView.findViewById(R.id.request_permission_msg);
        okText = rootView.findViewById(R.id.text_guide_ok);
        privacyText = rootView.findViewById(R.id.text_guide_privacy);
        wallpaperContainer = rootView.findViewById(R.id.wallpaper_container);
        privacyContainer = rootView.findViewById(R.id.privacy_container);
        logoImage = rootView.findViewById(R.id.start_up_logo);
        titleText = rootView.findViewById(R.id.select_wallpaper_title);

        // The two previews share the width left after 96dp. For example, a 1080px-wide screen at
        // density 2.75 loses 264px, leaving 408px for each preview.
        int containerWidth = (screenWidth - LauncherUtils3.dpToPx(getContext(), 96.0f)) / 2;

        // Height keeps a 1.88 ratio, so a 408px-wide preview is 767px high.
        int containerHeight = (int) (containerWidth * 1.88);

        ViewGroup.LayoutParams params;
        // The recommended preview's LayoutParams object is resized and set on both images, so the
        // two previews share it.
        params = recommendImage.getLayoutParams();
        params.width = containerWidth;
        params.height = containerHeight;
        currentImage.setLayoutParams(params);
        recommendImage.setLayoutParams(params);
        RelativeLayout.LayoutParams msgParams = (RelativeLayout.LayoutParams) permissionMsg.getLayoutParams();
        // Centres the permission message vertically over a preview: with a 767px preview and 48dp
        // as 132px, the top margin is 317px.
        int top = (containerHeight - ScreenUtils.dpToPx(48.0f)) / 2;
        msgParams.setMargins(msgParams.leftMargin, top, msgParams.rightMargin, msgParams.bottomMargin);
        permissionMsg.setLayoutParams(msgParams);

        // Both previews load through the same transform, so the current wallpaper is scaled to the
        // same size as the recommended one.
        requestOptions = RequestOptions.bitmapTransform(new PreviewSize(containerWidth, containerHeight));
        Glide.with(getContext()).load(R.drawable.third_party_wallpaper_preview).apply(requestOptions).into(recommendImage);

        // When the flag is set, the current preview stays unloaded and the permission message
        // stays visible.
        if (!LauncherUtils3.sSkipWallpaperPreview) loadCurrentWallpaper();

        // LinkMovementMethod lets taps reach the clickable spans that ProtocolLinks adds.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        ProtocolLinks.linkify(getContext(), privacyText);

        pocoContainer.setOnClickListener(v -> onPocoContainerClick(v));
        currentContainer.setOnClickListener(v -> onCurrentContainerClick(v));
        pocoCheckBox.setOnClickListener(v -> onPocoCheckClick(v));
        currentCheckBox.setOnClickListener(v -> onCurrentCheckClick(v));
        okText.setOnClickListener(v -> onOkClick(v));

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                // The listener removes itself on its first call, so the intro plays once, after
                // the views have real positions.
                if (rootView.getViewTreeObserver().isAlive()) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Intro: the logo grows at the screen center, then moves back and the content fades in
                    titleText.setAlpha(0.0f);
                    wallpaperContainer.setAlpha(0.0f);
                    okText.setAlpha(0.0f);
                    privacyContainer.setAlpha(0.0f);
                    // Saved before the logo is moved to the centre, as the target of
                    // animateLogoPath.
                    x = logoImage.getX();
                    y = logoImage.getY();

                    logoImage.setX((screenWidth - LauncherUtils3.dpToPx(getContext(), 50.0f)) / 2);
                    logoImage.setY((screenHeight - LauncherUtils3.dpToPx(getContext(), 50.0f)) / 2);
                    logoImage.setImageDrawable(getContext().getDrawable(R.drawable.icon_lancher_large));

                    AnimatorSet scaleSet = new AnimatorSet();
                    // The logo rises from the screen centre to a third of the height less 128dp
                    // while it grows to 2.56 times its size and fades in; the set's interpolator
                    // applies to all four animators.
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(logoImage, "Y", screenHeight / 2 - LauncherUtils3.dpToPxByMetrics(50f, displayMetrics) / 2, (screenHeight - LauncherUtils3.dpToPxByMetrics(128f, displayMetrics)) / 3);
                    scaleY.setDuration(650);
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(logoImage, "scaleX", 1.0f, 2.56f);
                    scaleX.setDuration(500);
                    ObjectAnimator scaleXY = ObjectAnimator.ofFloat(logoImage, "scaleY", 1.0f, 2.56f);
                    scaleXY.setDuration(500);
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(logoImage, "alpha", 0.0f, 1.0f);
                    alpha.setDuration(200);
                    scaleSet.playTogether(scaleY, scaleX, scaleXY, alpha);
                    PathInterpolator pathInterpolatorYX = new PathInterpolator(0.4f, 0.0f, 0.6f, 1.0f);
                    scaleSet.setInterpolator(pathInterpolatorYX);
                    scaleSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public final void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // When the grow ends, the logo path starts after 1040ms and the four
                            // content views follow at 1080 to 1190ms, so they rise in one by one
                            // as the logo returns.
                            animateLogoPath(WallpaperChoiceView.this);
                            fadeInView(WallpaperChoiceView.this, titleText, 1080);
                            fadeInView(WallpaperChoiceView.this, wallpaperContainer, 1090);
                            fadeInView(WallpaperChoiceView.this, okText, 1110);
                            fadeInView(WallpaperChoiceView.this, privacyContainer, 1190);
                        }
                    });
                    scaleSet.start();
                }
            }
        });
    }

    public View getView() {
        return rootView;
    }

    @SensorsDataInstrumented
    private void onPocoContainerClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        // Tapping the card that is already selected does nothing.
        if (pocoCheckBox.isChecked()) return;
        setRecommendedBtnChecked();
    }

    @SensorsDataInstrumented
    private void onCurrentContainerClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        if (currentCheckBox.isChecked()) return;
        // Without permission, choosing the current wallpaper only starts the request; the box is
        // checked later by the owning guide's onResult.
        if (needsPermission(getContext())) PermissionUtils.requestStoragePermission(getContext());
        else setCurrentBtnChecked();
    }

    @SensorsDataInstrumented
    private void onPocoCheckClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        // Without permission the tap lands back on the recommended wallpaper; with permission, the
        // current box is set to the opposite of the recommended one.
        if (needsPermission(getContext()))
            setRecommendedBtnChecked();
        else
            currentCheckBox.setChecked(!pocoCheckBox.isChecked());
    }

    @SensorsDataInstrumented
    private void onCurrentCheckClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        if (needsPermission(getContext())) {
            PermissionUtils.requestStoragePermission(getContext());
            // The box is cleared at once, because the current wallpaper cannot be chosen until
            // permission arrives.
            currentCheckBox.setChecked(false);
        } else
            pocoCheckBox.setChecked(!pocoCheckBox.isChecked());
    }

    @SensorsDataInstrumented
    private void onOkClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        privacyChecked = privacyCheckBox.isChecked();
        // Without agreement, a dialog explains the terms instead, and only its agree button
        // continues.
        if (privacyCheckBox.isChecked()) completeGuide();
        else {
            Context context = getContext();
            CustomDialog dialog = CustomDialog.create(new CustomDialog.DialogBuilder(context)
                    .setTitle(R.string.guide_privacy_dialog_title)
                    .setMessage(R.string.guide_privacy_dialog_msg)
                    .setDimAmount(.6f)
                    .setGravity(Gravity.BOTTOM)
                    .setNegativeButton(R.string.btn_cancel, null)
                    .setPositiveButton(R.string.btn_agree, v -> onPrivacyAgreeClick(v)).params);
            dialog.show();
            // The dialog's message also gets clickable policy links.
            TextView content = dialog.contentView.findViewById(R.id.txt_content);
            content.setMovementMethod(LinkMovementMethod.getInstance());
            ProtocolLinks.linkify(getContext(), content);
        }
    }

    @SensorsDataInstrumented
    private void onPrivacyAgreeClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        privacyCheckBox.setChecked(true);
        completeGuide();
    }

    private void completeGuide() {
        // Set before any permission request so that, when the answer reaches the owning guide, the
        // guide finishes instead of only updating the selection.
        privacyChecked = true;
        // While permission is still needed, only the request starts; applying the wallpaper and
        // finishing happen in the guide's onResult.
        if (needsPermission(getContext())) PermissionUtils.requestStoragePermission(getContext());
        else {
            if (pocoCheckBox.isChecked()) setPocoWallpaperIfNecessary();
            guide.finishGuide();
            EventBuilder.create("First_Launch_Sto_Result").addParam("result", 1).send();
        }
        // Action 1 records the recommended choice and 2 the current one, and it is sent on both
        // branches.
        EventBuilder.create("First_Launch_Storage").addParam("action", pocoCheckBox.isChecked() ? 1 : 2).send();
    }

    public void setPocoWallpaperIfNecessary() {
        // Leaves the wallpaper untouched when the user keeps the current one.
        if (!pocoCheckBox.isChecked()) return;
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getContext().getApplicationContext());
        try {
            wallpaperManager.setBitmap(LauncherUtils3.drawableToBitmap(getContext().getDrawable(R.drawable.third_party_wallpaper)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method and setRecommendedBtnChecked each check one box and clear the other.
     */
    public void setCurrentBtnChecked() {
        currentCheckBox.setChecked(true);
        pocoCheckBox.setChecked(false);
    }

    public void setRecommendedBtnChecked() {
        currentCheckBox.setChecked(false);
        pocoCheckBox.setChecked(true);
    }

    private static boolean needsPermission(Context context) {
        // Same test as StoragePermissionGuide.needsGuide: permission is missing and requesting it
        // is enabled.
        return !PermissionUtils.hasStoragePermission(context) && PermissionUtils.isRequestPermissionEnabled();
    }

    public final void loadCurrentWallpaper() {
        Glide.with(getContext()).load(getCurrentWallPaper()).apply(requestOptions).into(currentImage);
        // Hides the permission message once any preview is set, including the placeholder colour.
        permissionMsg.setVisibility(View.GONE);
    }

    private Drawable getCurrentWallPaper() {
        // Without permission, this also starts the request, returns a plain colour as the preview
        // and sets placeholderShown.
        if (needsPermission(getContext())) {
            PermissionUtils.requestStoragePermission(getContext());
            placeholderShown = true;
            return ContextCompat.getDrawable(getContext(), R.color.icon_pack_default_preview_bg);
        } else {
            return WallpaperManager.getInstance(getContext().getApplicationContext()).getDrawable();
        }
    }

    private static void animateLogoPath(WallpaperChoiceView wallpaperChoiceView) {
        AnimatorSet scaleSet = new AnimatorSet();
        Path path = new Path();
        // The path starts at the logo's current x and the height where the grow ended, curves
        // toward a fifth of that x, and ends at the saved layout position.
        path.moveTo(wallpaperChoiceView.logoImage.getX(), (wallpaperChoiceView.screenHeight - LauncherUtils3.dpToPxByMetrics(128f, wallpaperChoiceView.displayMetrics)) / 3);
        path.quadTo((float) (wallpaperChoiceView.logoImage.getX() * 0.2), (wallpaperChoiceView.screenHeight - LauncherUtils3.dpToPxByMetrics(128f, wallpaperChoiceView.displayMetrics)) / 3.0f, wallpaperChoiceView.x, wallpaperChoiceView.y);
        ObjectAnimator translateXY = ObjectAnimator.ofFloat(wallpaperChoiceView.logoImage, "x", "y", path);
        translateXY.setDuration(500);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(wallpaperChoiceView.logoImage, "scaleX", 2.56f, 1.0f);
        scaleX.setDuration(500);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(wallpaperChoiceView.logoImage, "scaleY", 2.56f, 1.0f);
        scaleY.setDuration(500);
        scaleSet.playTogether(translateXY, scaleX, scaleY);
        android.support.v4.view.animation.FastOutSlowInInterpolator interpolator = new android.support.v4.view.animation.FastOutSlowInInterpolator();
        scaleSet.setInterpolator(interpolator);
        // The delay holds the logo at full size before it shrinks back along the path.
        scaleSet.setStartDelay(1040);
        scaleSet.start();
    }

    private static void fadeInView(WallpaperChoiceView wallpaperChoiceView, View view, long startDelay) {
        // The rise distance is a sixth of the screen height, so on a 2340px screen each view
        // starts 390px lower.
        int yTranslate = wallpaperChoiceView.screenHeight / 2 - wallpaperChoiceView.screenHeight / 3;
        AnimatorSet titleSet = new AnimatorSet();
        ObjectAnimator translateY = ObjectAnimator.ofFloat(view, "y", view.getY() + yTranslate, view.getY());
        translateY.setDuration(500);
        android.support.v4.view.animation.FastOutSlowInInterpolator translateYInterpolator = new android.support.v4.view.animation.FastOutSlowInInterpolator();
        translateY.setInterpolator(translateYInterpolator);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        alpha.setDuration(500);
        PathInterpolator pathInterpolator = new PathInterpolator(0.17f, 0.54f, 0.44f, 1.0f);
        alpha.setInterpolator(pathInterpolator);
        // Opacity starts 200ms after the rise, so the view is partly up before it becomes visible.
        alpha.setStartDelay(200);
        titleSet.setStartDelay(startDelay);
        titleSet.playTogether(translateY, alpha);
        titleSet.start();
    }
}
