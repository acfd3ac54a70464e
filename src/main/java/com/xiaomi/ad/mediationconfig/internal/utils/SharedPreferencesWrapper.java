/*
 * Wraps one named, private SharedPreferences file so that reads never wait longer than a fixed
 * timeout and writes never commit on the caller's thread. Each getter runs its lookup as a task on
 * a shared cached executor and falls back to the caller's default if the lookup fails or is slow.
 * Each put, remove or clear edits one shared Editor and posts a commit to the background handler.
 * Getters read the preferences object, not the editor, so a value put but not yet committed may
 * not be seen yet.
 */
package com.xiaomi.ad.mediationconfig.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.miui.zeus.logger.Log2;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** A wrapper around {@link SharedPreferences} that prevent thread blocking. */
public class SharedPreferencesWrapper {

  private SharedPreferences prefs;
  /**
   * A single editor is shared by every mutator and by the commit runnable, so pending changes from
   * all callers pile up here until the next commit writes them together.
   */
  private SharedPreferences.Editor editor;
  private static final int timeoutMs = TimeUtils.ONE_SECOND_IN_MS;
  /**
   * Reused for every write. Any exception from commit is logged by the base class instead of
   * reaching the background thread.
   */
  private Runnable commitRunnable =
      new ThrowableCaughtRunnable("SharedPreferencesWrapper", "Sync write exception") {
        @Override
        protected void execute() {
          editor.commit();
        }
      };

  public SharedPreferencesWrapper(String name) {
    // Requires GlobalHolder to already hold the application context.
    prefs = GlobalHolder.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    editor = prefs.edit();
  }

  private void scheduleCommit() {
    // A zero delay: the commit runs as soon as the background queue reaches it. Repeated posts
    // each commit whatever is pending at that moment.
    GlobalHolder.getBackgroundHandler().postDelayed(commitRunnable, 0);
  }

  public void putString(final String key, String value) {
    editor.putString(key, value);
    scheduleCommit();
  }

  /**
   * Returns defValue both for a missing key and when the lookup fails or times out.
   */
  public String getString(final String key, final String defValue) {
    return getWithTimeout(
        new FutureTask<>(
            new Callable<String>() {
              @Override
              public String call() {
                return prefs.getString(key, defValue);
              }
            }),
        defValue);
  }

  public void putStringSet(final String key, Set<String> values) {
    editor.putStringSet(key, values);
    scheduleCommit();
  }

  public Set<String> getStringSet(final String key, final Set<String> defValue) {
    return getWithTimeout(
        new FutureTask<>(
            new Callable<Set<String>>() {
              @Override
              public Set<String> call() {
                return prefs.getStringSet(key, defValue);
              }
            }),
        defValue);
  }

  public void putInt(final String key, int value) {
    editor.putInt(key, value);
    scheduleCommit();
  }

  public int getInt(final String key, final int defValue) {
    return getWithTimeout(
        new FutureTask<>(
            new Callable<Integer>() {
              @Override
              public Integer call() {
                return prefs.getInt(key, defValue);
              }
            }),
        defValue);
  }

  public void putLong(final String key, long value) {
    editor.putLong(key, value);
    scheduleCommit();
  }

  public long getLong(final String key, final long defValue) {
    return getWithTimeout(
        new FutureTask<>(
            new Callable<Long>() {
              @Override
              public Long call() {
                return prefs.getLong(key, defValue);
              }
            }),
        defValue);
  }

  public void putFloat(final String key, float value) {
    editor.putFloat(key, value);
    scheduleCommit();
  }

  public float getFloat(final String key, final float defValue) {
    return getWithTimeout(
        new FutureTask<>(
            new Callable<Float>() {
              @Override
              public Float call() {
                return prefs.getFloat(key, defValue);
              }
            }),
        defValue);
  }

  public void putBoolean(final String key, boolean value) {
    editor.putBoolean(key, value);
    scheduleCommit();
  }

  public boolean getBoolean(final String key, final boolean defValue) {
    return getWithTimeout(
        new FutureTask<>(
            new Callable<Boolean>() {
              @Override
              public Boolean call() {
                return prefs.getBoolean(key, defValue);
              }
            }),
        defValue);
  }

  /**
   * Unlike the typed getters, this returns null on timeout or failure, so callers must check for
   * null.
   */
  public Map<String, ?> getAll() {
    return getWithTimeout(
        new FutureTask<Map<String, ?>>(
            new Callable<Map<String, ?>>() {
              @Override
              public Map<String, ?> call() {
                return prefs.getAll();
              }
            }),
        null);
  }

  public void remove(final String key) {
    editor.remove(key);
    scheduleCommit();
  }

  public void clear() {
    // On an Android editor, clear is applied before any puts in the same commit, whatever the call
    // order.
    editor.clear();
    scheduleCommit();
  }

  public boolean contains(final String key) {
    // A timeout or failure reports false, which looks the same as an absent key.
    return getWithTimeout(
        new FutureTask<Boolean>(
            new Callable<Boolean>() {
              @Override
              public Boolean call() {
                return prefs.contains(key);
              }
            }),
        false);
  }

  /**
   * Used by every getter. It submits the task, waits up to timeoutMs, and on any exception
   * (timeout, interruption or an error inside the task) logs it and returns defaultValue. A
   * timed-out task is not cancelled and keeps running on the executor, and its result is
   * discarded.
   */
  private <V> V getWithTimeout(FutureTask<V> task, V defaultValue) {
    TaskRunner.CACHED_EXECUTOR.execute(task);
    try {
      return task.get(timeoutMs, TimeUnit.MILLISECONDS);
    } catch (Exception e) {
      Log2.logError("SharedPreferencesWrapper", "getCommonReturnValue exception", e);
    }
    return defaultValue;
  }
}
