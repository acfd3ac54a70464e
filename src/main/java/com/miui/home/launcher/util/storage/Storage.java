/*
 * Empty abstract base typed by key K and value V, which SharePrefencesStorage extends.
 */
package com.miui.home.launcher.util.storage;

public abstract class Storage<K, V> {
}
