package com.galrolin.caisse.beans.article;

import com.galrolin.caisse.beans.ArticleAssignable;

import lombok.EqualsAndHashCode;

/**
 * Category of articles, shown as a grid tile. An article belongs to at most one category.
 * callSuper = false, so equality ignores the inherited quantity, price, amount and position.
 */
@EqualsAndHashCode(callSuper = false)
public class CustomCategory extends GenericItem implements ArticleAssignable {

    private Integer id;
    private String name;
    private final TYPE type = TYPE.CUSTOM_CATEGORY;

    @Override
    public Integer getId() {
        return id;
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

    /**
     * Categories have no photo.
     */
    @Override
    public String getPhoto() {
        return null;
    }

    @Override
    public Boolean canBeInCart() {
        // A category opens its article list; it is never added to the cart itself.
        return false;
    }

    @Override
    public boolean isAssigned(Article article) {
        if (id == null) {
            // An unsaved category matches only the very same instance.
            return (article.getCustomCategory() == this);
        }
        return article.getCustomCategory() != null && id.equals(article.getCustomCategory().getId());
    }

    @Override
    public void assigned(Article article) {
        article.setCustomCategory(this);
    }

    @Override
    public void unassigned(Article article) {
        article.setCustomCategory(null);
    }

    @Override
    public void reset(Article article) {
        this.unassigned(article);
    }

    @Override
    public String getDisplayLabel() {
        return name;
    }

    @Override
    public String getUri() {
        return "/custom-categories";
    }

    @Override
    public boolean isMultiple() {
        return true;
    }
}
