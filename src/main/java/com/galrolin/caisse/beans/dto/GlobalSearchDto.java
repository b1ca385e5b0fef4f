/*
 * Groups the results of one search by kind (discounts, articles, custom categories and POS
 * actions) and can merge them into a single list of GenericItem. Each list starts empty, so a kind
 * that was never set adds nothing.
 */
package com.galrolin.caisse.beans.dto;

import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.beans.article.CustomCategory;
import com.galrolin.caisse.beans.article.Discount;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.beans.utils.PosAction;

import java.util.ArrayList;
import java.util.List;

public class GlobalSearchDto {
    /**
     * Initialized empty so toItems works even when a setter was never called.
     */
    private List<Discount> discounts = new ArrayList<>();
    private List<Article> articles = new ArrayList<>();
    private List<CustomCategory> categories = new ArrayList<>();
    private List<PosAction> actions = new ArrayList<>();

    /**
     * Return discounts, articles, categories and actions as one list of GenericItem
     * @return the combined list of items
     */
    public List<GenericItem> toItems()
    {
        // The merged list is new on each call, ordered discounts first, then articles, categories
        // and actions, and each group keeps its own order. The setters must not pass null, because
        // addAll here would then throw.
        List<GenericItem> items = new ArrayList<>();
        items.addAll(this.discounts);
        items.addAll(this.articles);
        items.addAll(this.categories);
        items.addAll(this.actions);
        return items;
    }

    public List<Discount> getDiscounts() {
        return discounts;
    }

    public void setDiscounts(List<Discount> discounts) {
        this.discounts = discounts;
    }

    public List<Article> getArticles() {
        return articles;
    }

    public void setArticles(List<Article> articles) {
        this.articles = articles;
    }

    public List<CustomCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<CustomCategory> categories) {
        this.categories = categories;
    }

    public List<PosAction> getActions() {
        return actions;
    }

    public void setActions(List<PosAction> actions) {
        this.actions = actions;
    }
}
