package com.galrolin.caisse.asyncs.generic;

import android.content.Context;

import com.galrolin.caisse.beans.article.Article;

/**
 * Uploads an article photo to the pos articles route, keyed by the article id.
 */
public class ArticlePhotoAsyncTask extends PhotoAsyncTask<Article> {
    protected Article article;

    /**
     * Generic Async task to save Photos
     *
     * @param appContext Application Context
     * @param imageUri   Uri of the image
     * @param listener   Use OnPhotoUpdateListener to get callback after photo process (update or error)
     */
    public ArticlePhotoAsyncTask(Article article, Context appContext,
                                 String imageUri, OnPhotoUpdateListener listener) {
        // article must be non-null, since its id is read before the field is assigned.
        super(Article.class, appContext, article.getId(), imageUri, listener);
        this.article = article;
    }

    @Override
    protected String provideUrl() {
        // Example: article id 42 gives .../pos/articles/42/photo.
        return String.format("%s/pos/articles/%d/photo", "https://admin.pos-service.example/api/v2", article.getId());
    }
}
