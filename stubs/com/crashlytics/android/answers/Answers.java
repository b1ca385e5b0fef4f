// Stand-in for Crashlytics' Answers kit: the analytics service is not rebuilt, the kit does nothing.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
}
