/*
 * Callback for an article assignment flow: validating with the chosen articles, cancelling, or
 * clicking assign on an ArticleAssignable.
 */
package com.galrolin.caisse.listener.admin;

import com.galrolin.caisse.beans.ArticleAssignable;
import com.galrolin.caisse.beans.article.Article;

import java.util.List;

public interface ArticleAssignedEventListener {
    void onArticlesAssignedValidate(List<Article> articles);

    void onAssignedCancel();

    void onButtonAssignClick(ArticleAssignable assignable);
}
