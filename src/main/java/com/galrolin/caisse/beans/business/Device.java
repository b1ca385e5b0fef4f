package com.galrolin.caisse.beans.business;

/**
 * The tablet the app runs on, as DeviceUtils.fromHardware describes it, plus its push id.
 */
public class Device {

    private String brand;
    private String model;
    private String version;
    private String pushIdentifier;

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPushIdentifier(String pushIdentifier) {
        this.pushIdentifier = pushIdentifier;
    }
}
