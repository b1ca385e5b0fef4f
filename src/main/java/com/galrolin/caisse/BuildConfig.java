package com.galrolin.caisse;

/**
 * Build constants of the release, as the Android build generates them; this build has no such
 * step, so they are written here.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.galrolin.caisse";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.1.8";
}
