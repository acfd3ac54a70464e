package com.mi.android.pocolauncher.assistant.cards.ola.request.core;

import com.mi.android.pocolauncher.assistant.R;

/**
 * Outcome of a request or page load.
 */
public class BaseResult {

    public enum State {
        OK(0),
        NETWORK_ERROR(R.string.ms_network_unavaliable),
        NETWORK_ACCESS_ERROR(R.string.ms_service_unavailiable),
        SERVICE_ERROR(R.string.ms_service_unavailiable),
        DATA_ERROR(R.string.ms_data_error_show);

        private final int description;

        State(int description) {
            this.description = description;
        }

        /**
         * Text shown for the state; 0 for OK, which has none.
         */
        public int getDescription() {
            return description;
        }
    }
}
