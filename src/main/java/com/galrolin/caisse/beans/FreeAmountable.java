/*
 * Contract for items exposing a price, a settable scale and a price-type code.
 */
package com.galrolin.caisse.beans;

public interface FreeAmountable {

    Float getPrice();

    void setScale(Float scale);

    Integer getPriceType();
}
