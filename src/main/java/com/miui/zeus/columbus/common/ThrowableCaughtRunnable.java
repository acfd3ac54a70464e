/*
 * Runs a subclass task through run, which calls execute and catches any Throwable. The error is
 * logged with the sanitized tag and message, so the failure does not propagate to the thread or
 * executor running the task.
 */
package com.miui.zeus.columbus.common;

import android.util.Log;

import com.miui.zeus.columbus.util.LogUtils;
import com.miui.zeus.columbus.util.StringSanitizer;

public abstract class ThrowableCaughtRunnable implements Runnable {

    private String mTag;
    private String mMessage;

    public ThrowableCaughtRunnable(String tag, String message) {
        this.mTag = StringSanitizer.sanitize(tag);
        this.mMessage = StringSanitizer.sanitize(message);
    }

    @Override
    public final void run() {
        try {
            execute();
        } catch (Throwable e) {
            String messageToLog =
                    String.format("AD-ThrowableCaughtRunnable message: %s",
                            mMessage);
            
            Log.e(LogUtils.buildTag(mTag), messageToLog, e);        
        }
    }

    protected abstract void execute();
}
