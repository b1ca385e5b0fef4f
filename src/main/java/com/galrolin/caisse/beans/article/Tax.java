/*
 * Tax with a name and rate that fills the single tax slot of an Article: assigned sets it, while
 * unassigned and reset clear it. Its label joins the name with the rate as formatted by
 * NumberUtils.
 */
package com.galrolin.caisse.beans.article;

import com.galrolin.caisse.beans.ArticleAssignable;
import com.galrolin.caisse.utils.NumberUtils;

import lombok.EqualsAndHashCode;

/**
 * Lombok equality covers id, name and rate.
 */
@EqualsAndHashCode
public class Tax implements ArticleAssignable {

    private Integer id;
    private String name;
    private Float rate;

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

    public void setName(String name) {
        this.name = name;
    }

    public Float getRate() {
        return rate;
    }

    public void setRate(Float rate) {
        this.rate = rate;
    }

    @Override
    public String toString() {
        return "Tax{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", rate=" + rate +
                '}';
    }

    @Override
    public boolean isAssigned(Article article) {
        Tax articleTax = article.getTax();
        // Without an id, only this very object matches; with one, any article tax carrying the
        // same id matches, even a different object.
        if (this.id == null) {
            return (articleTax == this);
        }
        if (articleTax == null || !this.id.equals(articleTax.getId())) {
            return false;
        }
        return true;
    }

    @Override
    public void assigned(Article article) {
        article.setTax(this);
    }

    @Override
    public void unassigned(Article article) {
        article.setTax(null);
    }

    @Override
    public void reset(Article article) {
        this.unassigned(article);
    }

    @Override
    public String getDisplayLabel() {
        // The doubled percent prints one literal percent sign, giving the name, a space, then the
        // formatted rate and "%" in parentheses.
        return String.format("%s (%s%%)", name, NumberUtils.formatFloat(rate));
    }

    @Override
    public String getUri() {
        return "/taxes";
    }

    @Override
    public boolean isMultiple() {
        return true;
    }

}
