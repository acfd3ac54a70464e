/*
 * Declares an empty interface that adds no methods or constants to any type that implements it.
 */
package com.miui.home.launcher.allapps.category;

public interface CategoryMarker {
}
