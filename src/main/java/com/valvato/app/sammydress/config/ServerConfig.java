package com.valvato.app.sammydress.config;

/**
 * Keys of the push service (AVOS Cloud) and the staging switch.
 */
public final class ServerConfig {
    public static final String apiKey = "YOUR_AVOS_APP_ID";
    public static final String apiToken = "YOUR_AVOS_APP_KEY";
    public static final boolean stagingMode = false;
}
