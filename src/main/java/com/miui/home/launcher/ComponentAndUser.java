/*
 * Pairs an activity component with the user profile that owns it, so the pair can serve as one key
 * in hash-based collections; equality and hashing both use both fields, and neither may be null.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.os.UserHandle;

public final class ComponentAndUser {
    public final ComponentName componentName;
    public final UserHandle user;

    public ComponentAndUser(ComponentName componentName, UserHandle userHandle) {
        this.componentName = componentName;
        this.user = userHandle;
    }

    @Override
    public final int hashCode() {
        // XOR of the two field hashes, so two pairs that are equal under equals always share a
        // hash.
        return this.componentName.hashCode() ^ this.user.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        ComponentAndUser componentAndUser = (ComponentAndUser) obj;
        return this.componentName.equals(componentAndUser.componentName) && this.user.equals(componentAndUser.user);
    }

    @Override
    public final String toString() {
        return "ComponentAndUser{componentName=" + this.componentName + ", user=" + this.user + '}';
    }
}
