/*
 * A generic item of type POS_ACTION that holds a name, has no photo and can never be put in the
 * cart. The string constants give shared keys for the available POS actions.
 */
package com.galrolin.caisse.beans.utils;

import com.galrolin.caisse.beans.article.GenericItem;

/**
 * Handles the different action pos (set) to the Application
 */
public class PosAction extends GenericItem {
    private Integer id = null;
    private String name = null;
    /**
     * The type is fixed at POS_ACTION for every instance, so getType() never varies.
     */
    private final TYPE type = TYPE.POS_ACTION;

    public final static String EXPRESS_CASH = "EXPRESS_CASH";
    public final static String EXPRESS_CASH_NO_RENDER = "EXPRESS_CASH_NO_RENDER";
    public final static String EXPRESS_CB = "EXPRESS_CB";
    public static final String ADD_USER = "ADD_USER";
    public static final String CATEGORIES = "CATEGORIES";
    public static final String ARTICLES = "ARTICLES";
    public static final String DISCOUNTS = "DISCOUNTS";


    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public String getPhoto() {
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * A POS action is never a cart line, so this always returns false.
     */
    @Override
    public Boolean canBeInCart() {
        return false;
    }

    @Override
    public TYPE getType() {
        return type;
    }
}
