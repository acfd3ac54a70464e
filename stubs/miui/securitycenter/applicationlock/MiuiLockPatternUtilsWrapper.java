// Stand-in for the host ROM's security-center lock-pattern settings, which no registry serves here: pattern taps
// vibrate when the platform's haptic feedback setting is on.
package miui.securitycenter.applicationlock;

import android.content.Context;
import android.provider.Settings;

public class MiuiLockPatternUtilsWrapper {
    private final Context context;

    public MiuiLockPatternUtilsWrapper(Context context) {
        this.context = context;
    }

    public boolean isTactileFeedbackEnabled() {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0;
    }
}
