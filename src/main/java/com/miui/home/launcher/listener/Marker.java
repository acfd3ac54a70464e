/*
 * Marker interface with no members; implementing it adds no methods.
 */
package com.miui.home.launcher.listener;

public interface Marker {
}
