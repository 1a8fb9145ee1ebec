package com.solraria.car.control.tools;

import com.solraria.sekor.data.CustomizeSekorLibrary;

/**
 * Gives the SDK the values the application customises in {@link CustomizeSekorLibrary}.
 */
public class CustomizeLibrary {

    /**
     * Always the value compiled into CustomizeSekorLibrary. Unlike the web-service URL, no system
     * property overrides it.
     */
    public static String loadAuthority() {
        return CustomizeSekorLibrary.CONTENT_AUTHORITY;
    }

    /**
     * The system property "sekor.ws.url", when it is set, points the SDK at another web service.
     */
    public static String loadMobileWSUrl() {
        // Only an unset property falls back to MOBILE_WS_URL. A property set to an empty string is
        // returned as it is.
        return System.getProperty("sekor.ws.url", CustomizeSekorLibrary.MOBILE_WS_URL);
    }

    public static String loadBroadcastIntentFilter() {
        return CustomizeSekorLibrary.ACTION_RECEIVER;
    }
}
