/*
 * Reports the build environment from one constant compared case-insensitively, so at most one of
 * isDev and isProd is true.
 */
package com.galrolin.caisse.utils;

public class Env {

    private static final String ENV = "PROD";

    public static boolean isDev() {
        return ENV.equalsIgnoreCase("DEV");
    }

    public static boolean isProd() {
        return ENV.equalsIgnoreCase("PROD");
    }

}
