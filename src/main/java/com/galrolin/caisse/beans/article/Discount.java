/*
 * Discount item that cannot go in a cart and fills the single discount slot of an Article:
 * assigning sets it, while unassigning or resetting clears it. calcValue gives the sum to subtract
 * from a price, either a percentage of it or the flat amount, and Article.calcPrice relies on it.
 */
package com.galrolin.caisse.beans.article;

import com.galrolin.caisse.beans.ArticleAssignable;

import lombok.EqualsAndHashCode;

/**
 * Lombok equality compares only the fields declared here, not the inherited price, amount or
 * quantity.
 */
@EqualsAndHashCode(callSuper = false)
public class Discount extends GenericItem implements ArticleAssignable {

    private Integer id;
    private String name;
    private Boolean isPercentage = false;
    private final TYPE type = TYPE.DISCOUNT;

    public Discount() {
        // Amount starts null, so setAmount must be called before calcValue unboxes it.
        this.amount = null;
    }

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public TYPE getType() {
        return type;
    }

    public void setPhoto(String photo) {
    }

    @Override
    public String getPhoto() {
        return null;
    }

    public Boolean isPercentage() {
        return this.isPercentage;
    }

    public void setIsPercentage(Boolean percentage) {
        this.isPercentage = percentage;
    }

    @Override
    public Boolean canBeInCart() {
        return false;
    }

    @Override
    public boolean isAssigned(Article article) {
        // Without an id, only this very object counts as assigned; otherwise ids are compared.
        if (id == null) {
            return (article.getDiscount() == this);
        }
        if (article.getDiscount() != null && id.equals(article.getDiscount().getId())) {
            return true;
        }
        return false;
    }

    @Override
    public void assigned(Article article) {
        article.setDiscount(this);
    }

    @Override
    public void unassigned(Article article) {
        article.setDiscount(null);
    }

    public Boolean getIsPercentage() {
        return this.isPercentage;
    }

    @Override
    public void reset(Article article) {
        this.unassigned(article);
    }

    @Override
    public String getDisplayLabel() {
        return name;
    }

    public Float calcValue(Float value) {
        // Example: amount 15 as a percentage on 40 gives 40 * 0.15 = 6; as a flat amount it gives
        // 15 whatever the value.
        if (this.isPercentage) {
            return value * (getAmount() / 100);
        } else {
            return getAmount();
        }
    }

    @Override
    public String getUri() {
        return "/discounts";
    }

    @Override
    public boolean isMultiple() {
        return true;
    }
}
