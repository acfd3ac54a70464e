package com.mi.android.pocolauncher.assistant.optimizemanage.model;

/**
 * One entry of the clean list: a package, the memory it is counted for, and whether it is cleaned.
 */
public class CleanItem {
    public boolean selected;
    public String pkgName;
    /**
     * In bytes.
     */
    public long memorySize;
}
