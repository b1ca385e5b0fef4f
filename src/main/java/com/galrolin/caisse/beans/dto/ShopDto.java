/*
 * Flattens a Shop into a plain shape for transfer. It keeps ids instead of the domain and currency
 * objects, opening hours as a map from day to hours, and unusual closures as rows of strings.
 * fromShop fills every field from the shop in one pass and relies on the list-taking setters for
 * these conversions.
 */
package com.galrolin.caisse.beans.dto;

import com.galrolin.caisse.beans.business.OpeningHour;
import com.galrolin.caisse.beans.business.Shop;
import com.galrolin.caisse.beans.business.UnusualClosure;
import com.galrolin.caisse.beans.utils.Address;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopDto {
    private String name;
    private Address address;
    private Integer shopDomain;
    private Map<String, String[]> openingHours = new HashMap<>();
    private String[][] unusualClosures;
    private Integer currency;
    public String phone;

    public ShopDto() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Integer getShopDomain() {
        return shopDomain;
    }

    public void setShopDomain(Integer shopDomain) {
        this.shopDomain = shopDomain;
    }

    public Map<String, String[]> getOpeningHours() {
        return openingHours;
    }

    public void setOpeningHours(Map<String, String[]> openingHours) {
        this.openingHours = openingHours;
    }

    /**
     * Overload that rebuilds the map from a list, which must not be null. If a day appears more
     * than once, only the last entry's hours are kept.
     */
    public void setOpeningHours(List<OpeningHour> openingHours)
    {
        Map<String, String[]> value = new HashMap<>();
        for(OpeningHour openingHour : openingHours) {
            value.put(
                    openingHour.getDay(),
                    openingHour.getHourtoArray()
            );
        }

        this.openingHours = value;
    }

    public void setUnusualClosures(List<UnusualClosure> closures)
    {
        // One row per closure, in list order. For example, two closures give a two-row array, each
        // row holding the four strings from UnusualClosure.toArray.
        String[][] value = new String[closures.size()][];
        for (int i = 0; i < closures.size(); i++) {
            value[i] = closures.get(i).toArray();
        }
        this.unusualClosures = value;
    }

    public static ShopDto fromShop(Shop shop)
    {
        ShopDto shopDto = new ShopDto();
        // The shop's domain, currency, opening hours and closures must all be present, since each
        // is dereferenced or iterated here.
        shopDto.setShopDomain(shop.getShopDomain().getId());
        shopDto.setName(shop.getName());
        shopDto.setAddress(shop.getAddress());
        shopDto.setOpeningHours(shop.getOpeningHours());
        shopDto.setUnusualClosures(shop.getUnusualClosures());
        shopDto.currency = shop.getCurrency().getId();
        shopDto.phone = shop.getPhone();
        return shopDto;
    }
}
