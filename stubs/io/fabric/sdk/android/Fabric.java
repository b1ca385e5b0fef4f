// Stand-in for Fabric's Fabric: with() starts nothing, since the crash reporting and analytics
// services behind the kits are not rebuilt.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric instance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric();
        }
        return instance;
    }
}
