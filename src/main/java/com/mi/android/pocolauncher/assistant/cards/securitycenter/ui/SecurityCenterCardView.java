/*
 * Shows one security suggestion card, chosen from the device's optimization score, garbage size
 * and virus status. fetchData builds a bit mask of current issues and may rotate away from the
 * issue shown before, once two days pass without a click. It then reduces the mask to a single
 * state of 0, 1, 2 or 4 and stores it both in the shared SecurityStatus and in preferences.
 * onDataLoaded inflates the layout once, and bindViews draws the icon, title, message and button
 * for that state. bindViews also sets a click handler that opens the matching screen, reports the
 * click and restarts the two-day window.
 */
package com.mi.android.pocolauncher.assistant.cards.securitycenter.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.securitycenter.status.SecurityStatus;
import com.mi.android.pocolauncher.assistant.util.AnalyticsReporter;
import com.mi.android.pocolauncher.assistant.util.PackageUtils;
import com.mi.android.pocolauncher.assistant.util.SharedPrefs;
import com.mi.android.pocolauncher.assistant.view.BaseView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.concurrent.TimeUnit;

public class SecurityCenterCardView extends BaseView {
    private ViewStub viewStub = null;
    private LinearLayout container = null;
    private ImageView icon = null;
    private TextView iconTitle = null;
    private TextView title = null;
    private TextView message = null;
    private TextView button = null;
    private SecurityStatus status = null;
    private Context context = null;

    public SecurityCenterCardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SecurityCenterCardView(Context context) {
        this(context, null);
    }

    /**
     * Caches the shared SecurityStatus and the context. fetchData dereferences status without a
     * check, so this must run first.
     */
    @Override
    public final void bindHeaderViews() {
        super.bindHeaderViews();
        this.status = SecurityStatus.getInstance(getContext());
        this.context = getContext();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public final Object fetchData() {
        SecurityStatus securityStatus = this.status;
        Context appContext = securityStatus.appContext;
        // Bit mask of pending issues: 1 = low optimization score, 2 = garbage, 4 = virus
        int stateIndex = 0;
        if (SecurityStatus.getOptimizationScore(appContext) < 75) {
            stateIndex |= 1;
        }
        if (SecurityStatus.getGarbageSize(appContext) > SecurityStatus.GARBAGE_THRESHOLD.longValue()) {
            stateIndex |= 2;
        }
        if (SecurityStatus.hasVirus(appContext)) {
            stateIndex |= 4;
        }
        // The saved state defaults to 255 when nothing is stored. The mask is at most 7, so 255
        // never passes the subset test below, and no rotation happens until a real state has been
        // saved.
        int savedState = SharedPrefs.getInt("sc_state", 255);
        long scanTime = SharedPrefs.getLong("sc_time", 0L);
        // Rotation is due only when at least two days have passed since the last scan time (set at
        // construction and on each click) and every bit of the saved state is still set in the
        // current mask.
        boolean shouldShowNext = System.currentTimeMillis() - scanTime >= TimeUnit.DAYS.toMillis(2L)
                && savedState != 0 && (stateIndex & savedState) == savedState;
        new StringBuilder("updateState before stateIndex = ").append(stateIndex).append(" shouleShowNext = ").append(shouldShowNext);
        if (shouldShowNext) {
            // A single pending issue is replaced by the default card, state 0.
            if (stateIndex != 4 && stateIndex != 1 && stateIndex != 2) {
                // state - 1 keeps the bits below the state last shown, so rotation moves to the
                // next lower issue. When nothing lower remains, or the state was 1 or 0 (0 - 1 =
                // -1, all bits), the whole mask is used again. With mask 7: state 4 gives 3 & 7 =
                // 3, shown as 2; then 1 & 7 = 1, shown as 1; then 7, shown as 4.
                int lowerBits = securityStatus.state - 1;
                int nextState = (lowerBits == 0 ? stateIndex : lowerBits) & stateIndex;
                if (nextState != 0) {
                    stateIndex = nextState;
                }
            } else {
                stateIndex = 0;
            }
        }
        "updateState after = ".concat(String.valueOf(stateIndex));
        // Keeps only the highest set bit, so a virus beats garbage and garbage beats a low score.
        // Mask 3 becomes state 2.
        if (stateIndex >= 4) {
            securityStatus.state = 4;
        } else if (stateIndex >= 2) {
            securityStatus.state = 2;
        } else if (stateIndex == 1) {
            securityStatus.state = 1;
        } else {
            securityStatus.state = 0;
        }
        // Saved so the next fetchData can test whether this issue still holds.
        SharedPrefs.putInt("sc_state", securityStatus.state);
        return (long) securityStatus.state;
    }

    @Override
    public final void onDataLoaded(Object data) {
        super.onDataLoaded(data);
        "refreshView: ".concat(String.valueOf(data));
        // The views are redrawn on each load, but inflation happens only the first time.
        loadData();
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void onHide() {
        super.onHide();
        loadInBackground();
    }

    private void loadData() {
        // The stub is looked up and inflated only once, because a ViewStub cannot be inflated a
        // second time. Later calls reuse the views found here.
        if (this.viewStub == null) {
            this.viewStub = (ViewStub) findViewById(R.id.security_main_view);
            this.viewStub.inflate();
            this.container = (LinearLayout) findViewById(R.id.security_card_container);
            this.icon = (ImageView) this.container.findViewById(R.id.icon);
            this.iconTitle = (TextView) this.container.findViewById(R.id.icon_title);
            this.title = (TextView) this.container.findViewById(R.id.title);
            this.message = (TextView) this.container.findViewById(R.id.message);
            this.button = (TextView) this.container.findViewById(R.id.button);
        }
        bindViews();
    }

    @Override
    public final boolean isExpandable() {
        return false;
    }

    @Override
    public View getContentView() {
        return null;
    }

    /**
     * Returns 0 before bindHeaderViews has set status.
     */
    public int getState() {
        if (this.status == null) {
            return 0;
        }
        return this.status.state;
    }

    private void bindViews() {
        // Fallbacks for a call made before bindHeaderViews or before inflation.
        if (this.status == null) {
            this.status = SecurityStatus.getInstance(this.context);
        }
        if (this.container == null) {
            loadData();
        }
        if (this.status == null || this.container == null) {
            return;
        }
        // The listener is set again on each bind, replacing the previous one, and it reads
        // status.state when clicked, not at bind time.
        this.container.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public final void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                Context context = SecurityCenterCardView.this.getContext();
                int state = SecurityCenterCardView.this.status.state;
                // Each click resets the scan time, so fetchData will not rotate the card for
                // another two days.
                SecurityStatus.saveScanTime();
                try {
                    // Report codes match the state except for the virus card, which reports 3.
                    // State 0 opens the same cleanup screen as state 2.
                    if (state == 1) {
                        if (context != null) {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.securityscan.MainActivity"));
                            intent.putExtra("extra_auto_optimize", true);
                            intent.putExtra("enter_homepage_way", "poco_vault");
                            PackageUtils.startActivitySafely(context, intent);
                        }
                        AnalyticsReporter.reportSecurityClick(1);
                        return;
                    }
                    if (state == 2) {
                        SecurityStatus.openGarbageCleanup(context);
                        AnalyticsReporter.reportSecurityClick(2);
                        return;
                    }
                    if (state == 0) {
                        SecurityStatus.openGarbageCleanup(context);
                        AnalyticsReporter.reportSecurityClick(0);
                        return;
                    }
                    if (state == 4) {
                        if (context != null) {
                            Intent intent = new Intent();
                            intent.setAction("miui.intent.action.ANTI_VIRUS");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("enter_homepage_way", "poco_vault");
                            PackageUtils.startActivitySafely(context, intent);
                        }
                        AnalyticsReporter.reportSecurityClick(3);
                    }
                } catch (Exception e) {
                }
            }
        });
        int currentState = this.status.state;
        if (currentState == 4) {
            this.icon.setImageResource(R.drawable.ms_ic_security_bingdu);
            this.iconTitle.setText("");
            this.iconTitle.setVisibility(View.GONE);
            this.title.setText(R.string.ms_virus_scan);
            this.message.setText(R.string.ms_phone_has_virus);
            this.button.setText(R.string.ms_virus_clean_now);
        } else if (currentState == 2) {
            this.icon.setImageResource(R.drawable.ms_ic_security_garbage);
            this.iconTitle.setVisibility(View.GONE);
            new StringBuilder("updateContent: ").append(getResources().getDimensionPixelOffset(R.dimen.ms_security_center_icon_title_size2));
            this.iconTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.ms_security_center_icon_title_size2));
            this.title.setText(R.string.ms_clean_grabage);
            String garbageSizeText = SecurityStatus.getGarbageSizeText(getContext());
            // The formatted size is located in the message so that only that part gets the spans.
            // In "Clean 120 MB" with "120 MB", start is 6 and end is 12.
            String garbageMessage = String.format(getResources().getString(R.string.ms_message_garbage), garbageSizeText);
            int sizeStart = garbageMessage.indexOf(garbageSizeText);
            int sizeEnd = garbageSizeText.length() + sizeStart;
            // indexOf gives -1 when the size text is absent, and the message is then shown
            // unstyled.
            if (sizeStart >= 0 && sizeEnd <= garbageMessage.length()) {
                SpannableString styledMessage = new SpannableString(garbageMessage);
                TypefaceSpan typefaceSpan = new TypefaceSpan("sans-serif-medium");
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.ms_security_center_button_color));
                // Text inserted at either edge is not styled.
                styledMessage.setSpan(typefaceSpan, sizeStart, sizeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                styledMessage.setSpan(foregroundColorSpan, sizeStart, sizeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.message.setText(styledMessage);
            } else {
                this.message.setText(garbageMessage);
            }
            this.button.setText(R.string.ms_clean_now);
        } else if (currentState == 1) {
            this.icon.setImageResource(R.drawable.ms_security_ico);
            // Only the score card shows the icon title, reading the score again rather than
            // reusing the value fetchData compared with 75.
            this.iconTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.ms_security_center_icon_title_size));
            this.iconTitle.setText(String.valueOf(SecurityStatus.getOptimizationScore(getContext())));
            this.iconTitle.setVisibility(View.VISIBLE);
            this.title.setText(R.string.ms_optimization);
            this.message.setText(getContext().getString(R.string.ms_current_optimization_value));
            this.button.setText(R.string.ms_optimizate_now);
        } else {
            // State 0, used when no issue is chosen, shows the plain cleanup card.
            this.icon.setImageResource(R.drawable.ms_clean_junk);
            this.iconTitle.setVisibility(View.GONE);
            this.title.setText(R.string.ms_clean_grabage);
            this.message.setText(R.string.ms_phone_default_clean);
            this.button.setText(R.string.ms_clean_now);
        }
    }
}
