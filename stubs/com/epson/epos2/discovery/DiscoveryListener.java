// Stand-in for the Epson ePOS2 SDK's DiscoveryListener: told of each printer that Discovery finds
// (no device here, see Discovery).
package com.epson.epos2.discovery;

public interface DiscoveryListener {
    void onDiscovery(DeviceInfo deviceInfo);
}
