// Stand-in for the InMobi ad SDK, which no registry serves: only what PlayActivity calls.
package com.inmobi.commons;

import android.content.Context;

public class InMobi {

    public enum LOG_LEVEL { NONE, DEBUG }

    private static LOG_LEVEL logLevel = LOG_LEVEL.NONE;

    public static void initialize(Context context, String propertyId) {
    }

    public static void setLogLevel(LOG_LEVEL level) {
        logLevel = level;
    }
}
