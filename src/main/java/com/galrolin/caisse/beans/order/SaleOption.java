package com.galrolin.caisse.beans.order;

import lombok.EqualsAndHashCode;

/**
 * Way of selling set on an order, e.g. eat in or take away. Options are compared by value, since
 * the shop and its options are read again from the session on every use, and sorted by id.
 */
@EqualsAndHashCode
public class SaleOption implements Comparable<SaleOption> {

    private Integer id;
    private String name;
    private Boolean enabled;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * A null flag counts as disabled.
     */
    public boolean isEnabled() {
        return enabled != null && enabled;
    }

    /**
     * Ascending id; options without an id come first.
     */
    @Override
    public int compareTo(SaleOption other) {
        int a = id == null ? Integer.MIN_VALUE : id;
        int b = other.id == null ? Integer.MIN_VALUE : other.id;
        return Integer.compare(a, b);
    }
}
