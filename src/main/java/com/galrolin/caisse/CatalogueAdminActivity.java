/*
 * Hosts a two-pane catalogue editor that pairs a list fragment with an edit form for articles,
 * discounts or custom categories, picked by the "targetCrud" intent extra and defaulting to
 * articles. Per-type singleton CRUD and selection listeners route list selections into the form's
 * loadEntity, and route form actions back here, where saves and deletes refresh the list and clear
 * the form. The article form can open an assignment dialog, whose results come back through the
 * assigned-event callbacks. A "fragment.detached" event rebuilds both panes for the type string it
 * carries.
 */
package com.galrolin.caisse;

import android.app.Fragment;
import android.os.Bundle;

import com.galrolin.caisse.baseActivity.BaseMenuPosActivity;
import com.galrolin.caisse.beans.ArticleAssignable;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.event.Listener;
import com.galrolin.caisse.fragment.pos.EditFragment.ArticleAssignableDialogFragment;
import com.galrolin.caisse.fragment.pos.EditFragment.ArticleEditFragment;
import com.galrolin.caisse.fragment.pos.EditFragment.CustomCategoryEditFragment;
import com.galrolin.caisse.fragment.pos.EditFragment.DiscountEditFragment;
import com.galrolin.caisse.fragment.pos.list.ArticleListFragment;
import com.galrolin.caisse.fragment.pos.list.CustomCategoryListFragment;
import com.galrolin.caisse.fragment.pos.list.DiscountListFragment;
import com.galrolin.caisse.helpers.EditableFragment;
import com.galrolin.caisse.helpers.ImageHelper;
import com.galrolin.caisse.helpers.ListableFragment;
import com.galrolin.caisse.listener.admin.ArticleAssignedEventListener;
import com.galrolin.caisse.listener.pos.CrudEventListener;
import com.galrolin.caisse.listener.pos.LibraryItemSelectedListener;
import com.galrolin.caisse.listener.pos.OnLongClickGenericItemListListener;
import com.galrolin.caisse.utils.SessionManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CatalogueAdminActivity extends BaseMenuPosActivity
        implements OnLongClickGenericItemListListener,
        CrudEventListener.OnCrudEventListener,
        LibraryItemSelectedListener.OnLibraryItemSelectedListener,
        ArticleEditFragment.OnArticleAssignableListener, ArticleAssignedEventListener {

	/**
	 * These values serve as the "targetCrud" extra and, upper-cased, as GenericItem.TYPE constant
	 * names in onCreate; for example "custom_category" becomes "CUSTOM_CATEGORY", and valueOf
	 * throws if no constant has that name.
	 */
	public static final String ARTICLE = "article";
	public static final String DISCOUNT = "discount";
	public static final String CATEGORY = "custom_category";

	/**
	 * The panes currently in use; instanciateFragments replaces both, and onCreate takes them back
	 * from the fragment manager after recreation.
	 */
	private ListableFragment listFragment;
	private EditableFragment formFragment;
	private ArticleAssignableDialogFragment<ArticleAssignable> articleAssignableDialogFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageLoader.getInstance().init(ImageHelper.getDefaultConfig(this));
		String targetCrud = getIntent().getStringExtra("targetCrud");
		if(targetCrud == null) {
			targetCrud = ARTICLE;
		}

		// This runs before the restore branch so that setHeader applies for the type even when the
		// fresh fragments are then replaced by the restored ones.
		instanciateFragments(targetCrud);

		// Only on a fresh start; after recreation the fragment manager restores the panes itself,
		// and the fields take those back.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.list_container, listFragment)
					.add(R.id.form_container, formFragment)
					.commit();
		} else {
			listFragment = (ListableFragment) getFragmentManager().findFragmentById(R.id.list_container);
			formFragment = (EditableFragment) getFragmentManager().findFragmentById(R.id.form_container);
			// The listener reference is set again on a restored article form so that its assign
			// clicks still reach this activity.
			if (formFragment instanceof ArticleEditFragment)
				((ArticleEditFragment) formFragment).setListener(this);
		}

		SessionManager.saveLocation(getApplicationContext(), getClass());
		GenericItem.TYPE targetCrudEnum = GenericItem.TYPE.valueOf(targetCrud.toUpperCase());
		// Registers this activity on the singletons for the shown type, so CRUD and selection
		// callbacks for that type arrive here.
		CrudEventListener.getInstance(targetCrudEnum).setListener(this);
		LibraryItemSelectedListener.getInstance(targetCrudEnum).setListener(this);

		// The event payload is taken as the new target type, and both containers are replaced with
		// fresh fragments built for it.
		EventBus.getInstance().addOnlyOneListener("fragment.detached", new Listener<String>() {
			@Override
			public void onEvent(String eventName, com.galrolin.caisse.event.Error err, String targetCrud) {
				instanciateFragments(targetCrud);
				getFragmentManager().beginTransaction()
						.replace(R.id.list_container, listFragment)
						.replace(R.id.form_container, formFragment)
						.commit();
			}
		});

		// A restored form has no view yet (its state comes back with it), so only a fresh start.
		if (savedInstanceState == null)
			showEmptyPanel();
	}

	private void instanciateFragments(String targetCrud) {
		if(targetCrud.equals(ARTICLE)) {
			listFragment = new ArticleListFragment();
			ArticleEditFragment articleEditFragment = new ArticleEditFragment();
			articleEditFragment.setListener(this);
			formFragment = articleEditFragment;
			setHeader(R.string.articles);
		} else if(targetCrud.equals(DISCOUNT)) {
			listFragment = new DiscountListFragment();
			formFragment = new DiscountEditFragment();
			setHeader(R.string.discounts);
		} else if(targetCrud.equals(CATEGORY)) {
			listFragment = new CustomCategoryListFragment();
			formFragment = new CustomCategoryEditFragment();
			setHeader(R.string.categories);
		}
	}

	private void switchFragment(Fragment fragment){
		getFragmentManager().beginTransaction()
				.replace(R.id.form_container, fragment)
				.commit();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_admin_container;
	}

	@Override
	public void onLongClick() {

	}

	@Override
	public void onCrudCancel() {
		showEmptyPanel();
	}

	@Override
	public void onCrudNew() {
		// New asks the form for a blank entity, while clearing goes through loadEntity(null) in
		// showEmptyPanel.
		formFragment.newEntity();
	}

	@Override
	public void onCrudSave(GenericItem item) {
		// The list is refreshed first so the saved item shows, then the form is cleared.
		listFragment.refreshList();
		showEmptyPanel();
	}

	@Override
	public void onCrudDelete(GenericItem item) {
		listFragment.refreshList();
		showEmptyPanel();
	}

	@Override
	public void selected(GenericItem item) {
		// Only the id is handed over, and the form loads the entity from it.
		formFragment.loadEntity(item.getId());
	}

	@Override
	public void onAssignableClick(Class clazz, Article article, int resourceTitle) {
		// A new dialog is built on each click, and the field keeps the latest one so dismissDialog
		// can close it; the chained setters give it the article, the class to assign, this
		// activity as listener and the title.
		articleAssignableDialogFragment = new ArticleAssignableDialogFragment<>();
		articleAssignableDialogFragment
				.setArticle(article)
				.setClazz(clazz)
				.setListener(this)
				.setTitleId(resourceTitle);

		articleAssignableDialogFragment.show(getFragmentManager(), "ArticleAssignableDialogFragment");
	}

	@Override
	public void onAssignedCancel() {
		dismissDialog();
	}

	@Override
	public void onArticlesAssignedValidate(List<Article> articles) {
		// In this class the dialog is opened only through onAssignableClick, which the article
		// form calls as its listener, so the form here is an ArticleEditFragment; refreshView
		// redraws it with the new assignments.
		dismissDialog();
		((ArticleEditFragment) formFragment).refreshView();
	}

	@Override
	public void onButtonAssignClick(ArticleAssignable assignable) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// refreshList is skipped while the list fragment is not attached to the activity.
		if(listFragment != null && listFragment.isAdded()) {
			listFragment.refreshList();
		}
	}

	private void dismissDialog() {
		// There is nothing to close if no assignment dialog was ever opened.
		if(articleAssignableDialogFragment == null) {
			return;
		}
		articleAssignableDialogFragment.dismiss();
	}

	private void showEmptyPanel() {
		// A null id tells the form to show its empty state.
		formFragment.loadEntity(null);
	}

}
