// Stand-in for the Epson ePOS2 SDK's Discovery (no device, no network here): start reports the
// simulated printers matching the filter's device type to the listener on the main looper, as a
// search would; stop drops the reports not yet delivered. The stand-in Printer accepts their
// targets.
package com.epson.epos2.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.epson.epos2.Epos2Exception;

public class Discovery {

    private static final int TYPE_ALL = 0;
    private static final int TYPE_PRINTER = 1;

    private static final DeviceInfo[] SIMULATED = {
            new DeviceInfo(TYPE_PRINTER, "TCP:127.0.0.1", "TM-T20II (stand-in)", "00:00:5E:00:53:01"),
            new DeviceInfo(TYPE_PRINTER, "TCP:127.0.0.2", "TM-m30 (stand-in)", "00:00:5E:00:53:02"),
    };

    private static Handler handler;

    /** A new start replaces a search still running. */
    public static synchronized void start(Context context, FilterOption filter, final DiscoveryListener listener)
            throws Epos2Exception {
        if (context == null || filter == null || listener == null) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        stop();
        handler = new Handler(Looper.getMainLooper());
        for (final DeviceInfo device : SIMULATED) {
            if (filter.getDeviceType() == TYPE_ALL || filter.getDeviceType() == device.getDeviceType()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDiscovery(device);
                    }
                });
            }
        }
    }

    public static synchronized void stop() throws Epos2Exception {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
