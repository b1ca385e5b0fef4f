/*
 * Edits one custom category: its name, a count of the articles it holds, and a dialog that changes
 * those articles. The category comes from a CUSTOM_CATEGORY item pending in EditGenericItemHelper
 * or from the "id" argument, or else a blank one is made. An id starts a fetch whose onSuccess
 * fills the form, plus a second request that only counts the category's articles. Validate binds
 * the name and sends the category, with the assigned article ids if the dialog was opened, and
 * reports the saved result to the CUSTOM_CATEGORY CrudEventListener. Cancel and delete report to
 * that same listener, and every handler shares the customCategory field, which stays null until a
 * fetch answers or a blank category is made.
 */
package com.galrolin.caisse.fragment.pos.EditFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.DeleteButtonHandler;
import com.galrolin.caisse.asyncs.callback.DeleteEntityCallback;
import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.asyncs.callback.EntityCallback;
import com.galrolin.caisse.asyncs.callback.SaveEntityCallback;
import com.galrolin.caisse.asyncs.generic.DeleteAsyncTask;
import com.galrolin.caisse.asyncs.generic.FindAllAsyncTask;
import com.galrolin.caisse.asyncs.generic.FindOneAsyncTask;
import com.galrolin.caisse.asyncs.generic.GenericAsyncTask;
import com.galrolin.caisse.asyncs.generic.SaveAsyncTask;
import com.galrolin.caisse.beans.ArticleAssignable;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.beans.article.CustomCategory;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.fragment.admin.ArticleAssignedDialogFragment;
import com.galrolin.caisse.helpers.EditGenericItemHelper;
import com.galrolin.caisse.helpers.EditableFragment;
import com.galrolin.caisse.listener.admin.ArticleAssignedEventListener;
import com.galrolin.caisse.listener.pos.CrudEventListener;
import com.galrolin.caisse.utils.FormUtils;
import com.galrolin.caisse.utils.ListUtils;
import com.galrolin.caisse.utils.WS.Routes;
import com.galrolin.caisse.utils.cache.MemoryCache;

import java.util.List;

public class CustomCategoryEditFragment extends EditableFragment implements EntityCallback<CustomCategory>, View.OnClickListener, DeleteButtonHandler.OnDeleteConfirmedListener, ArticleAssignedEventListener {

    private static final String ID_KEY = "id";
    private View rootView;
    private TextView affectToProducts;
    /**
     * The category being edited; null until onSuccess or newCustomCategory sets it, and read by
     * save, the assign button and delete.
     */
    private CustomCategory customCategory;

    /**
     * Set only when the assign dialog is opened; while it is non-null, save sends its assigned
     * articles, and loading another or a new category resets it to null.
     */
    private ArticleAssignedDialogFragment articleAssignedDialogFragment;

    private EditText name;
    private DeleteButtonHandler deleteButtonHandler;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_custom_category, null, false);

        // Owns the delete button and calls onButtonDeleteConfirmed on this fragment once the user
        // confirms.
        deleteButtonHandler = new DeleteButtonHandler(getActivity(), rootView, this, CustomCategory.class);
        rootView.findViewById(R.id.btn_admin_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.btn_admin_validate).setOnClickListener(this);

        name = rootView.findViewById(R.id.category_title);

        // A pending item is taken from the helper only when its type is CUSTOM_CATEGORY; otherwise
        // nothing is taken and pending stays null.
        GenericItem pending = EditGenericItemHelper.getInstance().hasType(GenericItem.TYPE.CUSTOM_CATEGORY) ? EditGenericItemHelper.getInstance().consumeItem() : null;
        if(pending != null) {
            // This runs before affectToProducts is looked up below, which is why
            // loadCustomCategory tests that field for null.
            loadCustomCategory(pending.getId());

        }
        affectToProducts = rootView.findViewById(R.id.btn_affect_to_products);
        // findViewById on a view also matches the view itself, so this registers the click
        // listener on affectToProducts.
        affectToProducts.findViewById(R.id.btn_affect_to_products).setOnClickListener(this);


        // Without an id argument, and with no saved category from the helper, a blank category is
        // set up here.
        if (getArguments() != null && getArguments().containsKey(ID_KEY)) {
            loadCustomCategory(getArguments().getInt(ID_KEY));

        } else if (pending == null || pending.getId() == null) {
            newEntity();
        }
        // Leaves the empty-item text hidden whatever path ran above, including
        // loadCustomCategory(null) for a pending item without an id, which had shown it.
        rootView.findViewById(R.id.textview_empty_item).setVisibility(View.GONE);


        return rootView;
    }


    /**
     * Starts the fetch of one category and the count of its articles; the form is filled later by
     * onSuccess. A null id clears the name, hides delete and shows the empty-item text instead.
     * Nothing happens once the fragment is detached, since the tasks need getActivity().
     */
    public void loadCustomCategory(Integer categoryId) {
        if(!isAdded()){
            return;
        }
        // An assignment made for the category shown before is not this one's.
        articleAssignedDialogFragment = null;

        if (categoryId != null) {

            // Placeholder text until loadArticles reports the count.
            if (affectToProducts != null) affectToProducts.setText("...");

            new FindOneAsyncTask<>(CustomCategory.class, categoryId, getActivity(), this).execute();
            loadArticles(categoryId);
            rootView.findViewById(R.id.textview_empty_item).setVisibility(View.GONE);

            deleteButtonHandler.show();
            deleteButtonHandler.setInitialState();
        } else {
            emptyForm();
            deleteButtonHandler.hide();
            rootView.findViewById(R.id.textview_empty_item).setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // A category not yet saved (null id) hides delete; while no category is held yet, the
        // button stays shown.
        if(customCategory != null && customCategory.getId() == null){
            deleteButtonHandler.hide();
        } else {
            deleteButtonHandler.show();
        }
    }


    private void emptyForm() {
        name.setText("");
    }

    /**
     * Sets up a blank category with a zero article count; skipped while onCreateView has not yet
     * inflated the view.
     */
    public void newCustomCategory() {
        if(rootView != null) {
            customCategory = new CustomCategory();
            articleAssignedDialogFragment = null;

            fillForm();
            updateAffectedView(0);

            // Hides the delete container directly, where the other paths go through
            // deleteButtonHandler.
            rootView.findViewById(R.id.container_delete_button).setVisibility(View.GONE);
            rootView.findViewById(R.id.textview_empty_item).setVisibility(View.GONE);
        }
    }

    /**
     * Zero shows no_affected_products; any other size picks the affected_articles plural with the
     * size as both quantity and format argument, so 3 gives the plural form formatted with 3.
     * Skipped once detached, since getString needs an attached fragment.
     */
    private void updateAffectedView(int size) {
        if(!isAdded()){
            return;
        }
        affectToProducts.setText(size == 0 ? getString(R.string.no_affected_products) : getResources().getQuantityString(R.plurals.affected_articles, size, size));
    }

    private void loadArticles(Integer categoryId) {
        // The URL is the category route plus /{id}/articles, e.g. id 5 gives .../5/articles; only
        // the size of the returned list is used, and on error the placeholder stays.
        new FindAllAsyncTask<>(Article.class, getActivity(), new EntitiesCallback<Article>() {
            @Override
            public void onSuccess(List<Article> articleList) {
                updateAffectedView(articleList.size());
            }

            @Override
            public void onError(String message) {

            }
        }).setFullUrl(Routes.getUrlFor(CustomCategory.class)+"/"+categoryId+"/articles").execute();
    }


    @Override
    public void onSuccess(CustomCategory category) {
        customCategory = category;
        fillForm();

    }

    @Override
    public void onError(String message) {
        // Concatenating with "" turns a null message into the text "null".
        Toast.makeText(getActivity(), ""+message, Toast.LENGTH_LONG).show();
    }

    private void fillForm() {

        // A null name clears the field so no text from a previously shown category remains.
        if(customCategory.getName() != null) {
            name.setText(customCategory.getName());
        } else {
            name.setText("");
        }

    }

    private void bindCustomCategoryFromForm() {
        customCategory.setName(name.getText().toString());
    }


    /**
     * Only the name is required; an empty one is marked with field_required and stops the save.
     */
    private boolean isValid() {
        if (FormUtils.isEmpty(name.getText().toString())) {
            FormUtils.fieldError(getActivity().getString(R.string.field_required), name);
            return false;
        }
        return true;
    }

    private void save() {
        // With no category held, a blank one is made first, which also resets the name field
        // through fillForm.
        if(customCategory == null){
            newCustomCategory();
        }
        if (!isValid()) return;
        bindCustomCategoryFromForm();
        // The category's own id goes with it; a category from newCustomCategory carries a null id,
        // which onResume also treats as unsaved.
        GenericAsyncTask<CustomCategory> saveAsyncTask = new SaveAsyncTask<>(getActivity(), CustomCategory.class, customCategory, customCategory.getId(), new SaveEntityCallback<CustomCategory>() {
            @Override
            public void onError(boolean isEdit, String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEditSuccess(CustomCategory category) {
                // Drops this category's cached article list before the save is reported.
                clearCache(category.getId());
                CrudEventListener.getInstance(GenericItem.TYPE.CUSTOM_CATEGORY).crudSave(category);

            }

            @Override
            public void onCreateSuccess(CustomCategory category) {
                CrudEventListener.getInstance(GenericItem.TYPE.CUSTOM_CATEGORY).crudSave(category);
            }
        });
        // Article ids are sent only after the assign dialog was opened for the current category;
        // otherwise the body has no articleIds.
        if (articleAssignedDialogFragment != null) {
            List<Article> articles = articleAssignedDialogFragment.getAssigned();
            if (articles != null)
                saveAsyncTask.addToBody("articleIds", ListUtils.getObjectsAsIds(articles));
        }
        saveAsyncTask.execute();

    }

    private void clearCache(Integer id) {
        // The key is the prefix plus the id, e.g. id 7 removes CATEGORIES_ARTICLES_7.
        MemoryCache.remove("CATEGORIES_ARTICLES_"+id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_admin_cancel:
                CrudEventListener.getInstance(GenericItem.TYPE.CUSTOM_CATEGORY).crudCancel();
                break;
            case R.id.btn_admin_validate:
                save();
                break;
            case R.id.btn_affect_to_products:
                // The dialog needs a category to assign to, so the click is ignored while none is
                // held.
                if (customCategory != null) {
                    articleAssignedDialogFragment = new ArticleAssignedDialogFragment();
                    articleAssignedDialogFragment.setAssignable(customCategory).setListener(this);
                    articleAssignedDialogFragment.show(getActivity().getFragmentManager(), "articleAssignedDialogFragment");
                }
                break;
        }
    }

    @Override
    public void onButtonDeleteConfirmed() {
        // Nothing to delete while no category is held (fetch pending or failed).
        if (customCategory == null) return;
        new DeleteAsyncTask(CustomCategory.class, getActivity(), customCategory.getId(), new DeleteEntityCallback() {
            @Override
            public void onDeleteSuccess() {
                // Reports the category held in the field at the moment the delete succeeds.
                CrudEventListener.getInstance(GenericItem.TYPE.CUSTOM_CATEGORY).crudDelete(customCategory);

            }

            @Override
            public void onDeleteError(String message) {

            }
        }).execute();
    }

    @Override
    public void onAssignedCancel() {
        // Clears the dialog's selection, then closes it; the field still holds the dialog
        // afterwards.
        articleAssignedDialogFragment.resetAssigned();
        articleAssignedDialogFragment.dismiss();
    }

    @Override
    public void onArticlesAssignedValidate(List<Article> articles) {
        // Shows the new count at once, then saves straight away with the current name.
        updateAffectedView(articles.size());
        articleAssignedDialogFragment.dismiss();
        save();
    }

    @Override
    public void newEntity() {
        // EditableFragment entry point for a blank category.
        newCustomCategory();
    }

    @Override
    public void loadEntity(Integer entityId) {
        // EditableFragment entry point for loading a category by id.
        loadCustomCategory(entityId);
    }

    @Override
    public void onButtonAssignClick(ArticleAssignable articleAssignable) {

    }
}
