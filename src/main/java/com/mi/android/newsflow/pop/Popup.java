/*
 * Contract for anchored popups that report closing and the chosen index with a tag.
 */
package com.mi.android.newsflow.pop;

import android.view.View;

public interface Popup<T> {
    void dismiss();

    void show(View anchor);

    void setCallback(PopupCallback<T> callback);

    interface PopupCallback<T> {

        void onDismiss();

        void onSelected(Popup<T> popup, int which, T tag);
    }
}
