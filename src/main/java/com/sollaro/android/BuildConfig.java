package com.sollaro.android;

public final class BuildConfig {
    public static final int ANDROID_SITE_ID = 16;
    public static final String APPLICATION_ID = "com.sollaro.android";
    public static final int BTYPE = 2;
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "stockmarketsProd";
    public static final String FLAVOR_product = "stockmarkets";
    public static final String FLAVOR_server = "prod";
    public static final String MATTOMO = "https://analytics.example/matomo.php";
    public static final int VERSION_CODE = 1366;
    public static final String VERSION_NAME = "7.17.1";
}
