package com.galrolin.caisse.beans;

import com.galrolin.caisse.beans.utils.Address;
import com.google.gson.annotations.SerializedName;

/**
 * Header, footer, registration and address printed on receipts. Gson writes it under the same
 * names as ReceiptInfoDto reads, so the body saved with PUT has the shape of the GET answer:
 * {"receiptHeader","receiptFooter","receiptShopRegistration","address":{"street","zipCode","city"}}.
 */
public class ReceiptInfo {

    @SerializedName("receiptHeader")
    private String header;
    @SerializedName("receiptFooter")
    private String footer;
    @SerializedName("receiptShopRegistration")
    private String registration;
    /**
     * Null until one of the address setters runs, so the getters below return null then.
     */
    private Address address;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getRegistration() {
        return registration;
    }

    public void setRegistration(String registration) {
        this.registration = registration;
    }

    /**
     * An empty registration counts as none.
     */
    public boolean hasRegistration() {
        return registration != null && !registration.trim().isEmpty();
    }

    public String getStreet() {
        return address == null ? null : address.getStreet();
    }

    public void setStreet(String street) {
        getOrCreateAddress().setStreet(street);
    }

    public String getZipCode() {
        return address == null ? null : address.getZipCode();
    }

    public void setZipCode(String zipCode) {
        getOrCreateAddress().setZipCode(zipCode);
    }

    public String getCity() {
        return address == null ? null : address.getCity();
    }

    public void setCity(String city) {
        getOrCreateAddress().setCity(city);
    }

    private Address getOrCreateAddress() {
        if (address == null) {
            address = new Address();
        }
        return address;
    }
}
