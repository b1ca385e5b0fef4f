package com.galrolin.caisse.beans.printer;

import com.epson.epos2.discovery.DeviceInfo;

/**
 * An Epson printer, as found by discovery or as stored in the session. The target is what the
 * printer connects to (e.g. "TCP:192.168.0.10" or "BT:00:01:90:..."); the stored printer keeps it
 * as its mac address.
 */
public class PrinterDevice {

    private String deviceName;
    private String target;
    private String macAddress;
    /**
     * Epson series code, e.g. Printer.TM_T20.
     */
    private Integer model;
    private boolean selected;

    /**
     * Copies the name, target and mac address of a discovered printer into this device.
     */
    public PrinterDevice from(DeviceInfo deviceInfo) {
        this.deviceName = deviceInfo.getDeviceName();
        this.target = deviceInfo.getTarget();
        this.macAddress = deviceInfo.getMacAddress();
        return this;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getTarget() {
        return target;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public Integer getModel() {
        return model;
    }

    public void setModel(Integer model) {
        this.model = model;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
