/*
 * Extends User with the details of a logged-in staff account: a default shop, the linked
 * shop-employee id, two tokens, the device it was set up on and a subscription type. getFullName
 * joins the first and last names inherited from User with one space. isPremium compares the stored
 * subscription type against the premium constant. Other code reads and sets these fields through
 * the getters and setters.
 */
package com.galrolin.caisse.beans.user;

import com.galrolin.caisse.beans.business.Device;

public class Employee extends User {

    /**
     * Possible values of subscriptionType; only PREMIUM is checked here, by isPremium.
     */
    public static final int SUBSCRIPTION_TYPE_STANDARD = 1;
    public static final int SUBSCRIPTION_TYPE_PREMIUM = 2;
    private Integer defaultShopId;


    private Integer shopEmployeeId;
    private String accessToken;
    private String currentShopEmployeeToken;

    private Device initDevice;
    
    private Integer subscriptionType;
	
	public Integer getDefaultShopId() {
		return defaultShopId;
	}

	public void setDefaultShopId(Integer defaultShopId) {
		this.defaultShopId = defaultShopId;
	}

    public Integer getShopEmployeeId() {
        return shopEmployeeId;
    }

    public void setShopEmployeeId(Integer shopEmployeeId) {
        this.shopEmployeeId = shopEmployeeId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getCurrentShopEmployeeToken() {
        return currentShopEmployeeToken;
    }

    public void setCurrentShopEmployeeToken(String currentShopEmployeeToken) {
        this.currentShopEmployeeToken = currentShopEmployeeToken;
    }

    public Device getInitDevice() {
        return initDevice;
    }

    public void setInitDevice(Device initDevice) {
        this.initDevice = initDevice;
    }

    public String getFullName() {
        // A null first or last name shows up as the word "null", e.g. "Ana null".
        return firstname+" "+lastname;
    }

    public Integer getSubscriptionType() {
        return subscriptionType;
    }

    public boolean isPremium() {
        // subscriptionType is unboxed for the int comparison, so it must be set before calling; a
        // standard subscription (1) gives false.
        return SUBSCRIPTION_TYPE_PREMIUM == subscriptionType;
    }
}
