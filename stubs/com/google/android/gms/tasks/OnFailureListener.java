// Stand-in for the Play services task failure callback, which no registry serves here.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
