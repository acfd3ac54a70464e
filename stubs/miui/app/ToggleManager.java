// Stand-in for the host ROM's quick-settings toggle manager, which no registry serves here: this host offers no
// toggles, so the list is empty, ids and names are unknown, and no toggle ever changes.
package miui.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class ToggleManager {
    private OnToggleChangedListener listener;

    private ToggleManager() {
    }

    public interface OnToggleChangedListener {
        void OnToggleChanged(int id);
    }

    public static ToggleManager createInstance(Context context) {
        return new ToggleManager();
    }

    public void setOnToggleChangedListener(OnToggleChangedListener listener) {
        this.listener = listener;
    }

    public static ArrayList<Integer> getAllToggles(Context context) {
        return new ArrayList<>();
    }

    /** -1: no toggle of that name. */
    public static int getToggleIdFromString(String name) {
        return -1;
    }

    public static String getToggleStringFromId(int id) {
        return null;
    }

    /** 0: no string resource for the toggle's name. */
    public static int getName(int id) {
        return 0;
    }

    /** 0: no drawable resource for the toggle's image. */
    public static int getGeneralImage(int id) {
        return 0;
    }

    public static boolean getStatus(int id) {
        return false;
    }

    public static String getStatusName(int id, Resources res) {
        return null;
    }

    public static Drawable getImageDrawable(int id, Context context) {
        return null;
    }

    public static void initDrawable(int id, Drawable drawable) {
    }
}
