package com.fenletia.elite.teleprompter;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.videorecording.elite.teleprompter";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String URLMAIN = "http://api.appdata-host.example/FeedBack/api/appData/";
    public static final int VERSION_CODE = 20;
    public static final String VERSION_NAME = "3.2.05";
    public BuildConfig() {
    }
}
