package com.galrolin.caisse.beans.user;

import com.galrolin.caisse.beans.business.Shop;

/**
 * An employee working in one shop. Its access token authorizes the POS services; pin is null
 * until the employee has chosen one.
 */
public class ShopEmployee {

    private Integer id;
    private String pin;
    private String accessToken;
    private Employee employee;
    private Shop shop;

    public Integer getId() {
        return id;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Employee getEmployee() {
        return employee;
    }

    public Shop getShop() {
        return shop;
    }
}
