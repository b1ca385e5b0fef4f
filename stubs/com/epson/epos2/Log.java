// Stand-in for the Epson ePOS2 SDK's Log: configures the SDK's own trace output. The stand-in
// printer writes no trace, so the call only checks its arguments (no device here).
package com.epson.epos2;

import android.content.Context;

public class Log {

    public static void setLogSettings(Context context, int period, int output, String ipAddress,
                                      int port, int logSize, int logLevel) throws Epos2Exception {
        if (context == null || logSize < 0) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
    }
}
