/*
 * Holds the settings of one shop: its identity, address, currency, opening hours, closures, sale
 * options and meal ticket and gift card rules. The list getters hand back the stored lists
 * themselves, so callers that add or remove entries change the shop directly. Each payment method
 * has an enabled flag and an int policy. Each policy starts at 1, and nothing here limits it to
 * the codes the policy comment describes.
 */
package com.galrolin.caisse.beans.business;

import com.galrolin.caisse.beans.order.SaleOption;
import com.galrolin.caisse.beans.utils.Address;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A shop of the owner. Lists start empty, so the shop creation steps can add to them and a shop
 * read without them still iterates.
 */
public class Shop {

    /**
     * There is no setter, so id keeps the value the object was built with, and null otherwise.
     */
    private Integer id;
    private String name;
    private String phone;
    private Date creationDate;
    /**
     * A read-only shop (beyond what the subscription allows) cannot be opened.
     */
    private boolean readonly;
    private Address address;
    private Currency currency;
    private ShopDomain shopDomain;
    /**
     * Each setter replaces the whole list, so passing null drops the empty default and later
     * iteration would fail.
     */
    private List<OpeningHour> openingHours = new ArrayList<>();
    private List<UnusualClosure> unusualClosures = new ArrayList<>();
    private List<SaleOption> saleOptions = new ArrayList<>();
    /**
     * A Boolean holding false by default, but setMealTicketEnabled accepts null, and unboxing that
     * result would throw.
     */
    private Boolean mealTicketEnabled = false;
    /**
     * What happens when a meal ticket or a gift card pays more than is due: 1 no change given, 2 a
     * credit note.
     */
    private int mealTicketPolicy = 1;
    private Boolean giftCardEnabled = false;
    /**
     * Starts at 1, as mealTicketPolicy does; setGiftCardPolicy stores any int without checking it.
     */
    private int giftCardPolicy = 1;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public Address getAddress() {
        return address;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public ShopDomain getShopDomain() {
        return shopDomain;
    }

    public void setShopDomain(ShopDomain shopDomain) {
        this.shopDomain = shopDomain;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<OpeningHour> getOpeningHours() {
        return openingHours;
    }

    public void setOpeningHours(List<OpeningHour> openingHours) {
        this.openingHours = openingHours;
    }

    public List<UnusualClosure> getUnusualClosures() {
        return unusualClosures;
    }

    public void setUnusualClosures(List<UnusualClosure> unusualClosures) {
        this.unusualClosures = unusualClosures;
    }

    /**
     * There is no setter, so sale options are changed only through this returned list.
     */
    public List<SaleOption> getSaleOptions() {
        return saleOptions;
    }

    public Boolean getMealTicketEnabled() {
        return mealTicketEnabled;
    }

    public void setMealTicketEnabled(Boolean mealTicketEnabled) {
        this.mealTicketEnabled = mealTicketEnabled;
    }

    public int getMealTicketPolicy() {
        return mealTicketPolicy;
    }

    public void setMealTicketPolicy(int mealTicketPolicy) {
        this.mealTicketPolicy = mealTicketPolicy;
    }

    public Boolean getGiftCardEnabled() {
        return giftCardEnabled;
    }

    public void setGiftCardEnabled(Boolean giftCardEnabled) {
        this.giftCardEnabled = giftCardEnabled;
    }

    public int getGiftCardPolicy() {
        return giftCardPolicy;
    }

    public void setGiftCardPolicy(int giftCardPolicy) {
        this.giftCardPolicy = giftCardPolicy;
    }
}
