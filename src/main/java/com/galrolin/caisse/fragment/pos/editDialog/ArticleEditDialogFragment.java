/*
 * Wraps the article edit form in a dialog and closes the dialog when that form reports a save,
 * delete or cancel on the article CRUD channel. onCreateView copies the article id from the
 * arguments into a new child ArticleEditFragment placed in the dialog container. When the form
 * asks to assign related items, a second picker dialog opens with this class as its listener, and
 * a validated pick refreshes the form.
 */
package com.galrolin.caisse.fragment.pos.editDialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.ArticleAssignable;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.fragment.CustomDialogFragment;
import com.galrolin.caisse.fragment.pos.EditFragment.ArticleAssignableDialogFragment;
import com.galrolin.caisse.fragment.pos.EditFragment.ArticleEditFragment;
import com.galrolin.caisse.listener.admin.ArticleAssignedEventListener;
import com.galrolin.caisse.listener.pos.CrudEventListener;
import com.galrolin.caisse.listener.pos.ItemChangedListener;

import java.util.List;

public class ArticleEditDialogFragment extends CustomDialogFragment implements CrudEventListener.OnCrudEventListener, ArticleEditFragment.OnArticleAssignableListener, ArticleAssignedEventListener {

    private static final String ID_KEY = "id";
    /**
     * Kept so a validated assignment can refresh the form; a new instance is created on every
     * onCreateView.
     */
    private ArticleEditFragment editFragment;
    /**
     * Null until the first onAssignableClick, which dismissDialog checks for.
     */
    private ArticleAssignableDialogFragment<ArticleAssignable> articleAssignableDialogFragment;
    /**
     * Read only in onCreateView, so it must be set before the dialog is shown.
     */
    private boolean setUpCrudListener = false;

    public ArticleEditDialogFragment() {

    }

    /**
     * putInt unboxes the id, so passing null throws a NullPointerException.
     */
    public static ArticleEditDialogFragment newInstance(Integer id) {

        ArticleEditDialogFragment fragment = new ArticleEditDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ID_KEY, id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        editFragment = new ArticleEditFragment();
        editFragment.setListener(this);
        // Only newInstance sets arguments; with the plain constructor they are null and the child
        // form gets no id.
        if (getArguments() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(ID_KEY, getArguments().getInt(ID_KEY));
            editFragment.setArguments(bundle);
        }
        getChildFragmentManager().beginTransaction().add(R.id.dialog_container, editFragment).commit();
        // Registering here sends the form's article CRUD events to the callbacks below.
        if (setUpCrudListener) {
            CrudEventListener.getInstance(GenericItem.TYPE.ARTICLE).setListener(this);
        }
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_edit_container;
    }

    @Override
    protected String setTitle() {
        // For example, ArticleListFragment opens this dialog with the plain constructor, so it
        // shows the create title.
        return getArguments() == null ? "Créer un article" : getString(R.string.edit_article);
    }

    @Override
    public void onCrudNew() {

    }

    @Override
    public void onCrudCancel() {
        cancelDialog();
    }

    @Override
    public void onCrudSave(GenericItem genericItem) {
        ItemChangedListener.getInstance().notifyChanged(genericItem);
        dismiss();
    }

    @Override
    public void onCrudDelete(GenericItem genericItem) {
        cancelDialog();
        // The dialog is removed first and the deletion is announced afterwards, while a save
        // announces before dismissing.
        ItemChangedListener.getInstance().notifyDeleted(genericItem);
    }

    private void cancelDialog() {
        // When the dialog is not visible, no removal is committed.
        if (this.isVisible()) {
            getActivity().getFragmentManager().beginTransaction().remove(ArticleEditDialogFragment.this).commit();
        }
    }

    @Override
    public void onButtonAssignClick(ArticleAssignable assignable) {

    }

    @Override
    public void onAssignableClick(Class clazz, Article article, int titleId) {
        articleAssignableDialogFragment = new ArticleAssignableDialogFragment<ArticleAssignable>();
        articleAssignableDialogFragment.setArticle(article).setClazz(clazz).setListener(this).setTitleId(titleId);
        // Shown through the activity's fragment manager rather than the child manager, so it is a
        // separate dialog beside this one.
        articleAssignableDialogFragment.show(getActivity().getFragmentManager(), ArticleAssignableDialogFragment.class.getSimpleName());
    }

    @Override
    public void onAssignedCancel() {
        dismissDialog();
    }

    @Override
    public void onArticlesAssignedValidate(List<Article> articles) {
        dismissDialog();
        // The form is asked to refresh only after the picker has been dismissed.
        editFragment.refreshView();
    }

    private void dismissDialog() {
        if (articleAssignableDialogFragment == null) {
            return;
        }
        articleAssignableDialogFragment.dismiss();
    }

    public ArticleEditDialogFragment setSetUpCrudListener(boolean setUpCrudListener) {
        this.setUpCrudListener = setUpCrudListener;
        return this;
    }
}
