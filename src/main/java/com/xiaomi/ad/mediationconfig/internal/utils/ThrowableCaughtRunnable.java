/*
 * Base for Runnables whose work goes in execute(). run() catches any Throwable, Errors included,
 * and logs it with the given tag and message, so nothing escapes to the thread that runs it.
 */
package com.xiaomi.ad.mediationconfig.internal.utils;

import android.util.Log;

import com.miui.zeus.logger.Log2;

/** Used to catch exception to avoid crush when run in a sdk. */
public abstract class ThrowableCaughtRunnable implements Runnable {
  private String tag;
  private String message;

  public ThrowableCaughtRunnable(String tag, String message) {
    // A null tag or message becomes an empty string.
    this.tag = orEmpty(tag);
    this.message = orEmpty(message);
  }

  @Override
  public final void run() {
    try {
      execute();
    } catch (Throwable e) {
      Log.e(Log2.formatTag(tag), String.format("AD-ThrowableCaughtRunnable message: %s", message), e);
    }
  }

  private String orEmpty(String msg) {
    return msg == null ? "" : msg;
  }

  /** Business logic. */
  protected abstract void execute();
}
