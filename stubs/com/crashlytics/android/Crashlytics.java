// Stand-in for Crashlytics' Crashlytics kit: crash reporting is not rebuilt, the kit does nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
