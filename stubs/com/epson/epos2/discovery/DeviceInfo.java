// Stand-in for the Epson ePOS2 SDK's DeviceInfo: one printer found by Discovery
// (no device here: the stand-in Discovery reports simulated printers).
package com.epson.epos2.discovery;

public class DeviceInfo {

    private final int deviceType;
    private final String target;
    private final String deviceName;
    private final String macAddress;

    DeviceInfo(int deviceType, String target, String deviceName, String macAddress) {
        this.deviceType = deviceType;
        this.target = target;
        this.deviceName = deviceName;
        this.macAddress = macAddress;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getTarget() {
        return target;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
