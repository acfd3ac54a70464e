/*
 * Called with the new engine id whenever SearchEngineInfo.updateConfig switches engines.
 */
package com.mi.android.pocolauncher.assistant.search.callback;

public interface SearchConfigListener {
    void configChange(int id);
}
