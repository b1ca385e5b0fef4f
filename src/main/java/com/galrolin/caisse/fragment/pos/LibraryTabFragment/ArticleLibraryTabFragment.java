/*
 * Hosts an article list beside an article editor and routes library selections, CRUD events and
 * assignment dialogs between them. A selected item is returned to the caller when edit mode is off
 * or forceNoEditMode is set: it is handed to CustomGenericItemListener with the activity's
 * position, and the activity finishes. Otherwise the item is loaded into the editor. Saving or
 * deleting refreshes the list, resets the editor and broadcasts the change through
 * ItemChangedListener. onAttach must run before onCrudNew, because it stores the activity that is
 * notified of edit mode.
 */
package com.galrolin.caisse.fragment.pos.LibraryTabFragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.ArticleAssignable;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.beans.utils.CustomGenericItemListener;
import com.galrolin.caisse.fragment.pos.EditFragment.ArticleAssignableDialogFragment;
import com.galrolin.caisse.fragment.pos.EditFragment.ArticleEditFragment;
import com.galrolin.caisse.fragment.pos.GenericItemLibraryFragmentActivity;
import com.galrolin.caisse.fragment.pos.list.ArticleListFragment;
import com.galrolin.caisse.listener.admin.ArticleAssignedEventListener;
import com.galrolin.caisse.listener.pos.CrudEventListener;
import com.galrolin.caisse.listener.pos.EditModeListener;
import com.galrolin.caisse.listener.pos.ItemChangedListener;
import com.galrolin.caisse.listener.pos.LibraryItemSelectedListener;
import com.galrolin.caisse.listener.pos.NotifyEditModeListener;

import java.util.List;

public class ArticleLibraryTabFragment extends Fragment implements LibraryEditableList, LibraryItemSelectedListener.OnLibraryItemSelectedListener, CrudEventListener.OnCrudEventListener, ArticleEditFragment.OnArticleAssignableListener, ArticleAssignedEventListener {

	private NotifyEditModeListener listener;
	private ArticleEditFragment editArticleFragment;
	private ArticleListFragment listArticleFragment;
	private View rootView;
	private ArticleAssignableDialogFragment<ArticleAssignable> articleAssignableDialogFragment;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity must implement NotifyEditModeListener, or this cast throws
		// ClassCastException.
		listener = (NotifyEditModeListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_article_editable_list, null);
		editArticleFragment = new ArticleEditFragment();
		listArticleFragment = new ArticleListFragment();
		// Both child fragments are built anew on each onCreateView and added in one transaction
		// into the inflated layout's two containers.
		getActivity().getFragmentManager().beginTransaction()
				.add(R.id.article_list_container, listArticleFragment)
				.add(R.id.article_content_container, editArticleFragment)
				.commit();
		boolean isEdit = EditModeListener.getInstance().getState();
		if (isEdit && EditModeListener.forceNoEditMode) {
		}
		// Registers this fragment with the ARTICLE-typed selection and CRUD listener instances, so
		// list clicks and editor actions are routed back here.
		LibraryItemSelectedListener.getInstance(GenericItem.TYPE.ARTICLE).setListener(this);
		CrudEventListener.getInstance(GenericItem.TYPE.ARTICLE).setListener(this);
		// Must follow the creation of editArticleFragment, since setListeners dereferences it.
		setListeners();
		return rootView;
	}

	private void setListeners() {
		editArticleFragment.setListener(this);
	}

	@Override
	public void selected(GenericItem item) {
		boolean isEdit = EditModeListener.getInstance().getState();
		// forceNoEditMode wins even while editing and is cleared right after use, so the next
		// selection follows the plain edit state again.
		if (!isEdit || EditModeListener.forceNoEditMode) {
			CustomGenericItemListener.getInstance().changeState(item, GenericItemLibraryFragmentActivity.position);
			EditModeListener.forceNoEditMode = false;
			// The fragment may already be detached when the selection arrives, in which case there
			// is no activity to finish.
			if(getActivity() != null){
				getActivity().finish();
			}
		} else {
			editArticleFragment.loadArticle(item.getId());
		}
	}

	@Override
	public void showEditMode() {
		rootView.findViewById(R.id.article_content_container).setVisibility(View.VISIBLE);
		// Makes the editor pane visible and loads it with a null id rather than a selected
		// article.
		editArticleFragment.loadArticle(null);
	}

	@Override
	public void cancelEditMode() {
		rootView.findViewById(R.id.article_content_container).setVisibility(View.GONE);
	}

	@Override
	public void onCrudCancel() {
		// Cancelling a CRUD action returns the editor to the same state as entering edit mode.
		showEditMode();
	}

	@Override
	public void onCrudNew() {
		// The activity is told about edit mode before the editor starts a blank article.
		listener.notifyEditMode();
		editArticleFragment.newArticle();
	}

	@Override
	public void onCrudSave(GenericItem item) {
		// The list is reloaded first, then the editor is reset, and only then are other listeners
		// told of the saved item.
		listArticleFragment.refreshList();
		showEditMode();
		ItemChangedListener.getInstance().notifyChanged(item);
	}

	@Override
	public void onCrudDelete(GenericItem item) {
		listArticleFragment.refreshList();
		showEditMode();
		ItemChangedListener.getInstance().notifyDeleted(item);
	}
	
	@Override
	public void onAssignableClick(Class clazz, Article article,
			int buttonTitleId) {
		// A new dialog is built on each click; the field keeps the latest one so dismissDialog can
		// close it.
		articleAssignableDialogFragment = new ArticleAssignableDialogFragment<ArticleAssignable>();
		articleAssignableDialogFragment.setArticle(article)
				.setClazz(clazz)
				.setListener(this)
				.setTitleId(buttonTitleId);
		articleAssignableDialogFragment.show(getActivity().getFragmentManager(), "ArticleAssignableDialogFragment");
	}
	
	@Override
	public void onAssignedCancel() {
		dismissDialog();
	}
	
	private void dismissDialog() {
		// The field is still null if no assignment dialog has been opened yet.
		if(articleAssignableDialogFragment == null){
			return;
		}
		articleAssignableDialogFragment.dismiss();
	}


	@Override
	public void onArticlesAssignedValidate(List<Article> articlesToReplace) {
		dismissDialog();
		// After assignments are confirmed the dialog is closed and the editor redraws the current
		// article.
		editArticleFragment.refreshView();
	}

	@Override
	public void onButtonAssignClick(ArticleAssignable articleAssignable) {
	}

}
