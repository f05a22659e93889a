/*
 * Stand-in for Google's User Messaging Platform (consent), which no served package provides: the
 * consent information always updates, no form is required, and ads may be requested. See README.
 */
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {

    private ConsentDebugSettings() {
    }

    public static class DebugGeography {
        public static final int DEBUG_GEOGRAPHY_EEA = 1;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            return this;
        }

        public Builder setDebugGeography(int debugGeography) {
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
