/*
 * Fixed identifiers shared by the app: the provider authority, the mobile service base URL and the
 * broadcast action.
 */
package com.solraria.sekor.data;

public class CustomizeSekorLibrary {

    public static final String CONTENT_AUTHORITY = "com.example.fleet.carinfoprovider";

    public static final String MOBILE_WS_URL = "https://fleet.example/webservices/rest/mobile/1.0/";
    public static final String ACTION_RECEIVER = "com.example.fleet.app.action.BROADCAST_RECEIVER";
}
