/*
 * Holds the string keys under which warning events carry a warning's name, its parameter, recent
 * samples and their values, and a threshold.
 */
package com.twilio.client.impl.analytics;

public final class WarningEventConstants {

    public final class WarningEventKeys {

        public static final String WARNING_NAME = "WarningName";
        public static final String WARNING_PARAM = "WarningParam";
        public static final String RECENT_SAMPLES = "RecentSamples";
        public static final String RECENT_SAMPLE_VALUE = "RecentSampleValue";
        public static final String THRESHOLD_KEY = "threshold";
    }

}
