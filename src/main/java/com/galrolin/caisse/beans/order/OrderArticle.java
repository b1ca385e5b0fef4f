package com.galrolin.caisse.beans.order;

import android.content.Context;

import com.galrolin.caisse.beans.article.Article;

/**
 * One line of an order. The server fills the name and the amounts: priceIncludingTax is the unit
 * price, the totals are for the whole line and taxValue is a fraction (0.2 for 20%).
 * id and quantity are protected for OrderArticleViewModel.
 */
public class OrderArticle implements OrderItem {

    protected Integer id;
    protected Integer quantity;
    private Article article;
    private String name;
    private Float priceIncludingTax;
    private Float totalExcludingTax;
    private Float totalDiscount;
    private Float totalTax;
    private Float taxValue;
    private String currencyCode;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Article getArticle() {
        return article;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    @Override
    public String getName() {
        return name;
    }

    public Float getPriceIncludingTax() {
        return priceIncludingTax;
    }

    public Float getTotalExcludingTax() {
        return totalExcludingTax;
    }

    public Float getTotalDiscount() {
        return totalDiscount;
    }

    public Float getTotalTax() {
        return totalTax;
    }

    public Float getTaxValue() {
        return taxValue;
    }

    @Override
    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * Price of the line: unit price times quantity, e.g. 2.50 x 3 gives 7.50. Null without a unit
     * price.
     */
    @Override
    public Float getOrderPrice() {
        if (priceIncludingTax == null) {
            return null;
        }
        return priceIncludingTax * quantity;
    }

    @Override
    public Boolean shouldShowInitial() {
        return true;
    }

    @Override
    public String getOrderName(Context context) {
        return name;
    }
}
