// Stand-in for the Epson ePOS2 SDK's FilterOption: which devices Discovery reports
// (no device here, see Discovery).
package com.epson.epos2.discovery;

public class FilterOption {

    private int deviceType;
    private int epsonFilter;

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setEpsonFilter(int epsonFilter) {
        this.epsonFilter = epsonFilter;
    }

    int getDeviceType() {
        return deviceType;
    }
}
