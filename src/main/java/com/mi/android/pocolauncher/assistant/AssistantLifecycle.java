package com.mi.android.pocolauncher.assistant;

import android.arch.lifecycle.LifecycleRegistry;

import com.mi.android.pocolauncher.assistant.util.AssistHolderController;

/**
 * The launcher registers AssistHolderController on its lifecycle when it builds the assistant
 * holder; this takes it off again when the holder is destroyed.
 */
public final class AssistantLifecycle {

    private AssistantLifecycle() {
    }

    public static void removeObservers(LifecycleRegistry registry) {
        registry.removeObserver(AssistHolderController.getInstance());
    }
}
