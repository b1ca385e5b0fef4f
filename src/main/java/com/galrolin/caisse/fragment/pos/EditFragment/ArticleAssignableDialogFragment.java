/*
 * Shows an ArticleAssignableFragment inside a dialog built on CustomDialogFragment with an empty
 * frame layout. The constructor creates the inner fragment at once, so the chained setters can
 * pass the class, article and listener to it before the dialog is shown. onCreateView then places
 * that fragment in the container as a child fragment.
 */
package com.galrolin.caisse.fragment.pos.EditFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.ArticleAssignable;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.fragment.CustomDialogFragment;
import com.galrolin.caisse.listener.admin.ArticleAssignedEventListener;

public class ArticleAssignableDialogFragment<T extends ArticleAssignable> extends CustomDialogFragment {
    /**
     * Created once for each dialog instance, but added to the view only in onCreateView.
     */
    private ArticleAssignableFragment<T> articleAssignableFragment;

    private int titleId;

    public ArticleAssignableDialogFragment() {
        articleAssignableFragment = new ArticleAssignableFragment<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The child fragment manager ties the inner fragment's life to this dialog. The layout
        // returned by getLayoutId must hold framelayout_container for this add to find its target.
        getChildFragmentManager().beginTransaction().add(R.id.framelayout_container,
                articleAssignableFragment).commit();

        return view;
    }

    @Override
    protected String setTitle() {
        // Zero means no title was set, so an empty title is shown and resource 0 is never looked
        // up.
        if (titleId == 0) {
            return "";
        }
        return getString(titleId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.framelayout_empty;
    }

    public ArticleAssignableDialogFragment<T> setClazz(Class<T> clazz) {
        articleAssignableFragment.setClazz(clazz);
        return this;
    }

    public ArticleAssignableDialogFragment<T> setArticle(Article article) {
        articleAssignableFragment.setArticle(article);
        return this;
    }

    public ArticleAssignableDialogFragment<T> setListener(ArticleAssignedEventListener listener) {
        articleAssignableFragment.setListener(listener);
        return this;
    }

    public ArticleAssignableDialogFragment<T> setTitleId(int titleId) {
        this.titleId = titleId;
        return this;
    }


}
