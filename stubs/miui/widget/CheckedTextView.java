// Stand-in for the host ROM's checked text view, which no registry serves here: the platform's CheckedTextView.
package miui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CheckedTextView extends android.widget.CheckedTextView {
    public CheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
