package com.valrador;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.eightfourfoureight.new";
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG;
    public static final String FLAVOR = "eightFourFourEight";
    public static final boolean allow_other_webservice_url = false;
    public static final String webservice_url = "https://lottery.example/appsForwarder.php";
    public static final int VERSION_CODE = 20;
    public static final String VERSION_NAME = "1.0.1";

    static {
        DEBUG = Boolean.parseBoolean("true");
    }
}
