package com.nordelor.keyboard.abtest;

/** Constants of the A/B test requests. */
public class AbTestConstants {

    /** The scene of this app: its request asks for all experiments of the scene. */
    public static final int SCENE_ID = 1;

    /** The preferences file that holds the config and the server address. */
    public static final String PREFS_NAME = "abtest_config";

    /** The setting that holds the A/B server address (scheme, host and port). */
    public static final String KEY_SERVER_URL = "abtest_server_url";

    /** The server used when the setting holds none. */
    public static final String DEFAULT_SERVER_URL = "http://abtest.keyboard.example";

    /** The path of the config request on the server. */
    public static final String CONFIG_PATH = "/abtest/config";
}
