package com.galrolin.caisse.beans.business;

/**
 * Line of business of a shop, e.g. bakery. Sorted by name for the shop creation spinner.
 */
public class ShopDomain implements Comparable<ShopDomain> {

    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Case-insensitive order of the names; a null name sorts first.
     */
    @Override
    public int compareTo(ShopDomain other) {
        String a = name == null ? "" : name;
        String b = other.name == null ? "" : other.name;
        return a.compareToIgnoreCase(b);
    }
}
