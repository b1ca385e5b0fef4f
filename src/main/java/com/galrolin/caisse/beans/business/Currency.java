/*
 * Holds a currency in four separate fields that are set one at a time, with no check that they
 * agree; Shop keeps one such instance.
 */
package com.galrolin.caisse.beans.business;

/**
 * Currency of a shop, e.g. id 1, "Euro", "€", "EUR".
 */
public class Currency {

    /**
     * Null until setId is called.
     */
    private Integer id;
    private String name;
    private String symbol;
    private String code;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
