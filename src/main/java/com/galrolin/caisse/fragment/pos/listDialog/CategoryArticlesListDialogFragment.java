/*
 * Lists the articles of one custom category and caches them in MemoryCache under a key per
 * category id, so that opening the same category again skips the network. fromCustomCategory must
 * be called before the view is created, because fetchArticles and setTitle both read the category.
 */
package com.galrolin.caisse.fragment.pos.listDialog;

import android.app.Activity;
import android.widget.Toast;

import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.asyncs.generic.FindAllAsyncTask;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.beans.article.CustomCategory;
import com.galrolin.caisse.utils.WS.Routes;
import com.galrolin.caisse.utils.cache.MemoryCache;

import java.util.List;

public class CategoryArticlesListDialogFragment extends ArticleListDialogFragment {

    private CustomCategory customCategory;

    public CategoryArticlesListDialogFragment() {

    }

    /**
     * Must run before onCreateView, or fetchArticles and setTitle dereference a null category.
     */
    public void fromCustomCategory(CustomCategory customCategory) {
        this.customCategory = customCategory;
    }

    @Override
    protected void fetchArticles() {
        // One cache entry per category: id 7 gives "CATEGORIES_ARTICLES_7".
        final String cacheKey = "CATEGORIES_ARTICLES_" + customCategory.getId();
        if (MemoryCache.has(cacheKey)) {
            // A hit delivers the cached list at once, while onCreateView is still running.
            onSuccess((List<Article>) MemoryCache.get(cacheKey));
        } else {
            FindAllAsyncTask<Article> task = new FindAllAsyncTask<>(Article.class, getActivity(), new EntitiesCallback<Article>() {
                @Override
                public void onError(String message) {
                    // The dialog may already be closed when the request fails, so the toast needs
                    // a live activity.
                    Activity activity = getActivity();
                    if (activity != null) {
                        Toast.makeText(activity, message == null ? "" : message, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onSuccess(List<Article> entities) {
                    // Only a success is cached, so a failed load is retried the next time the
                    // dialog opens.
                    MemoryCache.put(cacheKey, entities);
                    CategoryArticlesListDialogFragment.this.onSuccess(entities);
                }
            });
            // For id 7 this calls the category route followed by "/7/articles".
            task.setFullUrl(Routes.getUrlFor(CustomCategory.class) + "/" + String.valueOf(customCategory.getId()) + "/articles");
            task.execute();
        }
    }

    @Override
    protected String setTitle() {
        return customCategory.getName();
    }
}
