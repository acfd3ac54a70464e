package com.miui.home.launcher;

/**
 * The icon loader's record of the icon-pack icons it holds. The loader only creates it; nothing
 * is recorded in it yet.
 */
final class IconCacheState {
}
