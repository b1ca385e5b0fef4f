package com.galrolin.caisse.beans.article;

import com.galrolin.caisse.utils.NumberUtils;

import lombok.EqualsAndHashCode;

/**
 * One choice of an OptionGroup, with an optional extra price. Equality covers name and price.
 */
@EqualsAndHashCode
public class Option {

    private String name;
    private Float price;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    /**
     * Dot-separated, so the edited text parses back with Float.valueOf: 2.5 gives "2.50", 3 gives
     * "3". A null price gives "".
     */
    public String getPriceToString() {
        return NumberUtils.formatFloatForEdit(price);
    }
}
