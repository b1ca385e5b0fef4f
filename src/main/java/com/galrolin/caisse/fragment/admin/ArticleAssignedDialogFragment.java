/*
 * Wraps an ArticleAssignedFragment in a dialog and relays the fragment's three events to the
 * caller's listener, keeping the validated list on the way. The child is built and wired in the
 * constructor, so setAssignable and setListener can be chained before the dialog is shown. The
 * child's view is only added to the frame when this dialog's own view is created.
 */
package com.galrolin.caisse.fragment.admin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.ArticleAssignable;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.fragment.CustomDialogFragment;
import com.galrolin.caisse.listener.admin.ArticleAssignedEventListener;

import java.util.List;

/**
 * Dialog hosting an ArticleAssignedFragment. It keeps the articles last validated, which the
 * caller sends with its save, until resetAssigned.
 */
public class ArticleAssignedDialogFragment extends CustomDialogFragment implements ArticleAssignedEventListener {

    private ArticleAssignedFragment articleAssignedFragment;
    private ArticleAssignedEventListener listener;
    /**
     * Set only by onArticlesAssignedValidate, so a cancel leaves it as it was.
     */
    private List<Article> assigned;

    public ArticleAssignedDialogFragment() {
        articleAssignedFragment = new ArticleAssignedFragment();
        articleAssignedFragment.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass inflates the empty frame layout and sets the title when this is shown as
        // a dialog.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getChildFragmentManager().beginTransaction().add(R.id.framelayout_container,
                articleAssignedFragment).commit();
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.framelayout_empty;
    }

    @Override
    protected String setTitle() {
        return getString(R.string.assign_articles);
    }

    public ArticleAssignedDialogFragment setAssignable(ArticleAssignable assignable) {
        // Passed straight to the child, which reads it when its articles load and on each row
        // click.
        articleAssignedFragment.setAssignable(assignable);
        return this;
    }

    public ArticleAssignedDialogFragment setListener(ArticleAssignedEventListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * @return the articles last validated, or null when none were or after resetAssigned
     */
    public List<Article> getAssigned() {
        return assigned;
    }

    public void resetAssigned() {
        assigned = null;
    }

    @Override
    public void onArticlesAssignedValidate(List<Article> articles) {
        // Stored before forwarding so the caller can already read getAssigned from inside its own
        // callback.
        assigned = articles;
        listener.onArticlesAssignedValidate(articles);
    }

    @Override
    public void onAssignedCancel() {
        listener.onAssignedCancel();
    }

    @Override
    public void onButtonAssignClick(ArticleAssignable assignable) {
        listener.onButtonAssignClick(assignable);
    }
}
