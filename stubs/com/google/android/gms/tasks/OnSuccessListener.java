// Stand-in for the Play services task success callback, which no registry serves here.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
