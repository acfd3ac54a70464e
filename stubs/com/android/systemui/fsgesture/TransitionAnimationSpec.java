// Stand-in for the system UI's gesture-service transition spec, which no registry serves here: the icon picture and
// its place on screen that the home screen hands back for the app-to-icon animation.
package com.android.systemui.fsgesture;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class TransitionAnimationSpec {
    private final Bitmap bitmap;
    private final Rect rect;

    public TransitionAnimationSpec(Bitmap bitmap, Rect rect) {
        this.bitmap = bitmap;
        this.rect = rect;
    }
}
