package com.xiaomi.miglobaladsdk.nativead;

import com.xiaomi.ad.feedback.IAdFeedbackListener;

/**
 * The dislike in progress for one ad: the request's trigger id and the listener the feedback window
 * answers through. release drops them once the ad's view is unregistered.
 */
class DislikeInfo {
    private String triggerId;
    private IAdFeedbackListener feedbackListener;

    void prepare(String triggerId) {
        this.triggerId = triggerId;
    }

    void prepare(String triggerId, IAdFeedbackListener listener) {
        this.triggerId = triggerId;
        this.feedbackListener = listener;
    }

    void release(String triggerId) {
        if (this.triggerId == null ? triggerId == null : this.triggerId.equals(triggerId)) {
            this.triggerId = null;
            this.feedbackListener = null;
        }
    }
}
