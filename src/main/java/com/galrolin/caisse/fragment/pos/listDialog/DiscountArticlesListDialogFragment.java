/*
 * Lists the articles of one discount and uses the same MemoryCache scheme as the category dialog,
 * with a key per discount id. setDiscount must be called before the view is created, because
 * fetchArticles and setTitle both dereference the discount.
 */
package com.galrolin.caisse.fragment.pos.listDialog;

import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.asyncs.generic.FindAllAsyncTask;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.beans.article.Discount;
import com.galrolin.caisse.utils.WS.Routes;
import com.galrolin.caisse.utils.cache.MemoryCache;

import java.util.List;

public class DiscountArticlesListDialogFragment extends ArticleListDialogFragment {

    private Discount discount;

    @Override
    protected void fetchArticles() {
        // Discount id 3 gives the key "DISCOUNT_ARTICLES_3", separate from the category keys.
        final String cacheKey = "DISCOUNT_ARTICLES_" + discount.getId();

        if (MemoryCache.has(cacheKey)) {
            // A hit calls onSuccess at once, during onCreateView.
            onSuccess((List<Article>) MemoryCache.get(cacheKey));
        } else {
            FindAllAsyncTask<Article> articleFindAllAsyncTask = new FindAllAsyncTask<>(Article.class, getActivity(), new EntitiesCallback<Article>() {
                @Override
                public void onError(String message) {
                    // Handled by the base onError, which shows the toast only while an activity is
                    // attached.
                    DiscountArticlesListDialogFragment.this.onError(message);
                }

                @Override
                public void onSuccess(List<Article> entities) {
                    // The list is cached before it is shown, and failures are never cached.
                    MemoryCache.put(cacheKey, entities);
                    DiscountArticlesListDialogFragment.this.onSuccess(entities);
                }
            });
            // For id 3 this requests the discount route followed by "/3/articles".
            articleFindAllAsyncTask.setFullUrl(Routes.getUrlFor(Discount.class) + "/" + discount.getId() + "/articles");
            articleFindAllAsyncTask.execute();
        }
    }

    @Override
    protected String setTitle() {
        return discount.getName();
    }

    /**
     * Must be called before the dialog is shown.
     */
    public void setDiscount(Discount discount) {

        this.discount = discount;
    }
}
