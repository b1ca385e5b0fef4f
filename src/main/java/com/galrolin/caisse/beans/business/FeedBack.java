/*
 * Mutable holder for one feedback entry: its free text, the app version and device description it
 * came from, the id of the shop employee who sent it, and its own id. It only stores values, and
 * the no-argument constructor and setters let it be filled one field at a time.
 */
package com.galrolin.caisse.beans.business;

public class FeedBack {
    private String appVersion;
    private String feedBack;
    private String device;
    private Integer shopEmployeeId;
    private Integer id;

    public FeedBack() {
    }

    public String getFeedBack() {
        return feedBack;
    }

    public void setFeedBack(String feedBack) {
        this.feedBack = feedBack;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public Integer getShopEmployeeId() {
        return shopEmployeeId;
    }

    public void setShopEmployeeId(Integer shopEmployeeId) {
        this.shopEmployeeId = shopEmployeeId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
