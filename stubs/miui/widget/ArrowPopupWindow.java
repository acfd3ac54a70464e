// Stand-in for the host ROM's arrow popup, which no registry serves here: a plain popup window of the platform's
// popup style, wrapping its content and shown below its anchor; no arrow is drawn.
package miui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class ArrowPopupWindow extends PopupWindow {
    public ArrowPopupWindow(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** No arrow is drawn, so its placement changes nothing. */
    public void setArrowMode(int mode) {
    }

    public void show(View anchor, int xOffset, int yOffset) {
        showAsDropDown(anchor, xOffset, yOffset);
    }
}
