/*
 * Contract for entities attached to or detached from an Article, with a display label, URI path
 * and multiplicity flag.
 */
package com.galrolin.caisse.beans;

import com.galrolin.caisse.beans.article.Article;

public interface ArticleAssignable extends Searchable {

    boolean isAssigned(Article article);

    void assigned(Article article);

    void unassigned(Article article);

    void reset(Article article);

    String getDisplayLabel();

    String getUri();

    boolean isMultiple();
}
