package com.mi.android.globallauncher.commonlib.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mi.android.globallauncher.commonlib.receiver.HomeKeyWatcher;
import com.mi.android.globallauncher.commonlib.util.ContextUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base activity that finishes itself on close-system-dialogs broadcasts and disposes the
 * subscriptions it was given once it is destroyed.
 */
public abstract class BaseActivity extends AppCompatActivity {

  private HomeKeyWatcher homeKeyWatcher;

  /* Disposables contains subscriptions that obtain in this Activity,
   * dispose them when activity is destroyed to avoid memory leaks */
  private CompositeDisposable disposables = new CompositeDisposable();

  @Override
  protected void attachBaseContext(Context newBase) {
    // attachBaseContext runs before onCreate, so overrides of shouldWrapContext must not depend on
    // state set up in onCreate.
    if (shouldWrapContext()) {
      super.attachBaseContext(ContextUtils.wrapContext(newBase));
    } else {
      super.attachBaseContext(newBase);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    homeKeyWatcher = new HomeKeyWatcher(this::finishSafely);
    homeKeyWatcher.register(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The watcher is created in onCreate, so this assumes onCreate has run; it undoes the
    // registration made there.
    homeKeyWatcher.unregister(this);
    disposables.dispose();
  }

  private void finishSafely() {
    // Several broadcasts can arrive in a row; finish() is called only once.
    if (!isFinishing()) {
      finish();
    }
  }

  protected final void addDisposable(Disposable disposable) {
    disposables.add(disposable);
  }

  /**
   * the default value is true, means wrapping the base context
   * when {@link #attachBaseContext} is called.
   * override this method and return false if you don't want to behave this way
   */
  public boolean shouldWrapContext() {
    return true;
  }
}
