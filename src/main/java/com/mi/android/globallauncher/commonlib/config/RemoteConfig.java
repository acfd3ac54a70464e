/*
 * Wraps one Firebase Remote Config instance in an enum singleton that starts disabled and
 * uninitialized. Callers run init, then enable, then fetchRemoteConfig, and a fetch is skipped
 * unless both have happened. A successful fetch activates the new values before notifying the
 * optional listener. The getters return false, an empty string or zero before init.
 */
package com.mi.android.globallauncher.commonlib.config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.mi.android.globallauncher.commonlib.R;

public enum RemoteConfig {
  mInstance;

  private boolean disabled;
  private FirebaseRemoteConfig mFirebaseRemoteConfig;
  private RemoteConfigListener mRemoteConfigListener;

  RemoteConfig() {
    // Starts disabled, so no fetch happens until enable is called, even after init.
    disabled = true;
  }

  public final RemoteConfig init() {
    // Only the first call builds and configures the instance; later calls just return this, so
    // init can be called repeatedly and chained.
    if (mFirebaseRemoteConfig == null) {
      mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
      try {
        FirebaseRemoteConfigSettings configSettings =
            new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false).build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // If the settings or defaults throw, the instance stays assigned, so isInitialized still
        // reports true.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return this;
  }

  public final RemoteConfig setRemoteConfigListener(RemoteConfigListener listener) {
    mRemoteConfigListener = listener;
    return this;
  }

  public final boolean isInitialized() {
    return mFirebaseRemoteConfig != null;
  }

  public final void enable() {
    disabled = false;
  }

  public final void disable() {
    disabled = true;
  }

  public final void fetchRemoteConfig() {
    if (!isInitialized() || disabled) {
      return;
    }

    long cacheExpiration = 60 * 60; // 1 hour in seconds.
    // Developer mode is switched off in init, so this keeps the one-hour expiry; with it on, an
    // expiry of 0 sends every fetch to the server.
    if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
      cacheExpiration = 0;
    }

    mFirebaseRemoteConfig.fetch(cacheExpiration)
        .addOnSuccessListener(this::onFetchSucceeded)
        .addOnFailureListener(this::onFetchFailed);
  }

  private void onFetchSucceeded(Void aVoid) {
    mFirebaseRemoteConfig.activateFetched();
    if (mRemoteConfigListener != null) {
      mRemoteConfigListener.onConfigFetched();
    }
  }

  private void onFetchFailed(Exception e) {
    new StringBuilder("fetch remote config failed: ")
        .append(e.getMessage());
    if (mRemoteConfigListener != null) {
      mRemoteConfigListener.onConfigFetchFailed();
    }
  }

  public final Boolean getBoolean(String key) {
    return mFirebaseRemoteConfig != null && mFirebaseRemoteConfig.getBoolean(key);
  }

  public final String getString(String key) {
    return mFirebaseRemoteConfig != null ? mFirebaseRemoteConfig.getString(key) : "";
  }

  public final long getLong(String key) {
    return mFirebaseRemoteConfig != null ? mFirebaseRemoteConfig.getLong(key) : 0;
  }

  public interface RemoteConfigListener {
    void onConfigFetched();
    void onConfigFetchFailed();
  }
}
