// Stand-in for Firebase Remote Config's state info, which no registry serves here: gives the settings in force.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {
    FirebaseRemoteConfigSettings getConfigSettings();
}
