/*
 * Edits one discount: its name, its amount, and whether that amount is a percentage or a sum in
 * the current currency. The discount comes from a DISCOUNT item pending in EditGenericItemHelper
 * or from the "id" argument, or else a blank one is made. An id starts a fetch whose onSuccess
 * fills the form, plus a second request that only counts the discount's articles. Validate checks
 * and binds the form into the discount field and sends it, with the assigned article ids if the
 * assign dialog was opened, then reports to the DISCOUNT CrudEventListener, as cancel and delete
 * also do. The two type labels write discount.setIsPercentage when clicked, and fillForm colours
 * them from it.
 */
package com.galrolin.caisse.fragment.pos.EditFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.DeleteButtonHandler;
import com.galrolin.caisse.asyncs.callback.DeleteEntityCallback;
import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.asyncs.callback.EntityCallback;
import com.galrolin.caisse.asyncs.callback.SaveEntityCallback;
import com.galrolin.caisse.asyncs.generic.DeleteAsyncTask;
import com.galrolin.caisse.asyncs.generic.FindAllAsyncTask;
import com.galrolin.caisse.asyncs.generic.FindOneAsyncTask;
import com.galrolin.caisse.asyncs.generic.SaveAsyncTask;
import com.galrolin.caisse.beans.ArticleAssignable;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.beans.article.Discount;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.fragment.admin.ArticleAssignedDialogFragment;
import com.galrolin.caisse.helpers.CurrencyHelper;
import com.galrolin.caisse.helpers.EditGenericItemHelper;
import com.galrolin.caisse.helpers.EditableFragment;
import com.galrolin.caisse.listener.admin.ArticleAssignedEventListener;
import com.galrolin.caisse.listener.pos.CrudEventListener;
import com.galrolin.caisse.utils.FormUtils;
import com.galrolin.caisse.utils.ListUtils;
import com.galrolin.caisse.utils.NumberUtils;
import com.galrolin.caisse.utils.WS.Routes;
import com.galrolin.caisse.utils.cache.MemoryCache;

import java.util.List;

public class DiscountEditFragment extends EditableFragment implements EntityCallback<Discount>, View.OnClickListener, DeleteButtonHandler.OnDeleteConfirmedListener, ArticleAssignedEventListener {

    private static final String ID_KEY = "id";
    private View rootView;
    private TextView affectToProducts;
    /**
     * The discount being edited; null while the first fetch is pending, which is why the click
     * handlers test it.
     */
    private Discount discount;

    private DeleteButtonHandler deleteButtonHandler;

    /**
     * Created when the assign button is clicked; while set, save adds the ids of its assigned
     * articles.
     */
    private ArticleAssignedDialogFragment articleAssignedDialogFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_discount, null, false);

        deleteButtonHandler = new DeleteButtonHandler(getActivity(), rootView, this, Discount.class);
        rootView.findViewById(R.id.btn_admin_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.btn_admin_validate).setOnClickListener(this);

        // Highlight the selected discount type (percentage or money) and store it on the discount
        rootView.findViewById(R.id.discount_percentage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the discount is still loading.
                if (discount == null) return;
                ((TextView)v).setTextColor(getResources().getColor(R.color.blue_edit));
                ((TextView) rootView.findViewById(R.id.discount_money)).setTextColor(getResources().getColor(R.color.grey_items));
                // Only the flag changes here; the amount is read again from its field at save.
                discount.setIsPercentage(true);
            }
        });
        ((TextView) rootView.findViewById(R.id.discount_money)).setText(CurrencyHelper.currentCurrencySymbol(getActivity()));
        // The money label, given the currency symbol just above, selects a fixed amount instead of
        // a percentage.
        rootView.findViewById(R.id.discount_money).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (discount == null) return;
                ((TextView)v).setTextColor(getResources().getColor(R.color.blue_edit));
                ((TextView) rootView.findViewById(R.id.discount_percentage)).setTextColor(getResources().getColor(R.color.grey_items));
                discount.setIsPercentage(false);
            }
        });

        // The whole assign-to-products container is hidden, though the button inside it is still
        // wired below.
        rootView.findViewById(R.id.container_affect_to_products).setVisibility(View.GONE);

        // A pending item is taken from the helper only when its type is DISCOUNT.
        GenericItem pending = EditGenericItemHelper.getInstance().hasType(GenericItem.TYPE.DISCOUNT) ? EditGenericItemHelper.getInstance().consumeItem() : null;
        if(pending != null) {
            // Runs before affectToProducts is found below, hence the null test in loadDiscount.
            loadDiscount(pending.getId());

        }
        affectToProducts = rootView.findViewById(R.id.btn_affect_to_products);
        affectToProducts.setOnClickListener(this);




        // A blank discount only without an id argument and with no saved discount from the helper.
        if (getArguments() != null && getArguments().containsKey(ID_KEY)) {
            loadDiscount(getArguments().getInt(ID_KEY));

        } else if (pending == null || pending.getId() == null) {
            newEntity();
        }
        // Leaves the empty-item text hidden, which loadDiscount(null) for a pending item without
        // an id would have shown.
        rootView.findViewById(R.id.textview_empty_item).setVisibility(View.GONE);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A discount not yet saved (null id) hides delete; otherwise it is shown, including while
        // nothing is loaded.
        if(discount != null && discount.getId() == null){
            deleteButtonHandler.hide();
        } else {
            deleteButtonHandler.show();
        }
    }

    /**
     * Fetches the discount and counts its articles; the form is filled later by onSuccess. A null
     * id only shows the empty-item text and leaves the form as it is. Nothing happens once the
     * fragment is detached.
     */
    public void loadDiscount(Integer discountId) {
        if (!isAdded())
            return;
        if (discountId != null) {
            new FindOneAsyncTask<>(Discount.class, discountId, getActivity(), this).execute();
            loadArticles(discountId);
            rootView.findViewById(R.id.textview_empty_item).setVisibility(View.GONE);

            if(affectToProducts != null) {
                // Placeholder text until loadArticles reports the count.
                affectToProducts.setText("...");
            }

            deleteButtonHandler.show();
            deleteButtonHandler.setInitialState();

        } else {
            rootView.findViewById(R.id.textview_empty_item).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Starts a blank discount with zero articles and no delete button; fillForm colours the type
     * labels from the isPercentage flag of the new Discount.
     */
    public void newDiscount() {
        this.discount = new Discount();
        fillForm();
        updateTextView(0);

        deleteButtonHandler.hide();
        rootView.findViewById(R.id.textview_empty_item).setVisibility(View.GONE);

    }


    /**
     * Counts a discount's articles from the discount route plus /{id}/articles, e.g. id 4 gives
     * .../4/articles; only the list size is used, and an error leaves the placeholder.
     */
    private void loadArticles(int discountId) {
        new FindAllAsyncTask<>(Article.class, getActivity(), new EntitiesCallback<Article>() {
            @Override
            public void onSuccess(List<Article> articleList) {
                updateTextView(articleList.size());
            }

            @Override
            public void onError(String message) {
            }
        }).setFullUrl(Routes.getUrlFor(Discount.class) + "/" + discountId + "/articles").execute();
    }


    @Override
    public void onSuccess(Discount discount) {
        // A result arriving after detach is dropped, since fillForm calls getResources, which
        // needs an attached fragment.
        if(!isAdded()) return;
        this.discount = discount;
        fillForm();
    }

    @Override
    public void onError(String message) {

    }

    private void fillForm() {
        ((EditText) rootView.findViewById(R.id.discount_name)).setText(discount.getName());
        // A null amount clears the field; otherwise NumberUtils formats it for editing.
        final EditText amount = rootView.findViewById(R.id.discount_amount);

        if(discount.getAmount() != null) {
            amount.setText(NumberUtils.formatFloatForEdit(discount.getAmount()));
        } else {
            amount.setText("");
        }

        TextView discount_money = rootView.findViewById(R.id.discount_money);
        TextView discount_percentage = rootView.findViewById(R.id.discount_percentage);
        int blue = getResources().getColor(R.color.blue_edit);
        int grey = getResources().getColor(R.color.grey_items);
        // The selected type gets blue_edit and the other grey_items, the same colours the label
        // clicks apply.
        if(discount.isPercentage()) {
            discount_percentage.setTextColor(blue);
            discount_money.setTextColor(grey);
        } else {
            discount_percentage.setTextColor(grey);
            discount_money.setTextColor(blue);
        }
    }

    /**
     * Copies the form into the discount and returns false at the first bad field, marking it with
     * an error, in this order: empty name, empty amount, text Float.valueOf cannot parse
     * (wrong_format), then zero. For example "12.5" stores 12.5f and passes, "abc" gives
     * wrong_format, and "0" or "0.0" both parse to 0f and give field_required. The name is stored
     * before it is checked, so a failed call can leave it already updated.
     */
    private boolean bindDiscountFromForm() {
        EditText name = rootView.findViewById(R.id.discount_name);
        discount.setName(name.getText().toString());
        if (FormUtils.isEmpty(discount.getName())) {
            FormUtils.fieldError(getString(R.string.field_required), name);
            return false;
        }

        EditText numberET = rootView.findViewById(R.id.discount_amount);
        if (FormUtils.isEmpty(numberET.getText().toString())) {
            FormUtils.fieldError(getString(R.string.field_required), numberET);
            return false;
        }
        try {
            discount.setAmount(Float.valueOf(numberET.getText().toString()));
        } catch (NumberFormatException e) {
            FormUtils.fieldError(getString(R.string.wrong_format), numberET);
            return false;
        }
        if (discount.getAmount().equals(0f)) {
            FormUtils.fieldError(getString(R.string.field_required), numberET);
            return false;
        }
        return true;
    }

    private void save() {

        // Stops before any request when a field is invalid.
        if (!bindDiscountFromForm()) {
            return;
        }
        // The discount's own id goes with it; a discount from newDiscount carries a null id, which
        // onResume also treats as unsaved.
        SaveAsyncTask<Discount> saveAsyncTask = new SaveAsyncTask<>(getActivity(), Discount.class, this.discount, this.discount.getId(), new SaveEntityCallback<Discount>() {

            @Override
            public void onError(boolean isEdit, String message) {

            }

            @Override
            public void onEditSuccess(Discount saved) {
                CrudEventListener.getInstance(GenericItem.TYPE.DISCOUNT).crudSave(saved);
                // Drops this discount's cached article list, e.g. id 4 removes
                // DISCOUNT_ARTICLES_4.
                clearCache(saved.getId());
            }

            @Override
            public void onCreateSuccess(Discount saved) {
                CrudEventListener.getInstance(GenericItem.TYPE.DISCOUNT).crudSave(saved);
            }

        });

        // Article ids are added only if the assign dialog was opened for this discount.
        if(articleAssignedDialogFragment != null) saveAsyncTask.addToBody("articleIds", ListUtils.getObjectsAsIds(articleAssignedDialogFragment.getAssigned()));

        saveAsyncTask.execute();

    }

    private void clearCache(Integer id) {
        MemoryCache.remove("DISCOUNT_ARTICLES_"+id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_admin_cancel:
                CrudEventListener.getInstance(GenericItem.TYPE.DISCOUNT).crudCancel();
                break;
            case R.id.btn_admin_validate:
                // Validate is ignored while no discount is held, since save binds the form into
                // that object.
                if(discount != null)
                    save();
                break;
            case R.id.btn_affect_to_products:
                // The dialog needs a discount to assign to, so the click is ignored while none is
                // held.
                if (discount != null) {
                    articleAssignedDialogFragment = new ArticleAssignedDialogFragment();
                    articleAssignedDialogFragment.setAssignable(discount).setListener(DiscountEditFragment.this);
                    articleAssignedDialogFragment.show(getActivity().getFragmentManager(), "articleAssignedDialogFragment");
                }
                break;
        }
    }

    @Override
    public void onButtonDeleteConfirmed() {
        // Nothing to delete while no discount is held (fetch pending or failed).
        if (discount == null) return;
        new DeleteAsyncTask(Discount.class, getActivity(), discount.getId(), new DeleteEntityCallback() {
            @Override
            public void onDeleteSuccess() {
                // Reports the discount held in the field at the moment the delete succeeds.
                CrudEventListener.getInstance(GenericItem.TYPE.DISCOUNT).crudDelete(discount);
            }

            @Override
            public void onDeleteError(String message) {

            }
        }).execute();
    }

    @Override
    public void onAssignedCancel() {
        // Clears the dialog's selection before closing it; the field still holds the dialog
        // afterwards.
        articleAssignedDialogFragment.resetAssigned();
        articleAssignedDialogFragment.dismiss();

    }

    @Override
    public void onArticlesAssignedValidate(List<Article> articles) {
        // Updates the count at once, then saves straight away with the current form values.
        updateTextView(articles.size());
        articleAssignedDialogFragment.dismiss();
        save();
    }


    /**
     * Zero shows no_affected_products; any other count uses the affected_articles plural with the
     * count as both quantity and argument, e.g. 2 formats the plural for 2. Skipped once detached,
     * since getString needs an attached fragment.
     */
    private void updateTextView(int count) {
        if(!isAdded()){
            return;
        }
        affectToProducts.setText(count == 0 ? getString(R.string.no_affected_products) : getResources().getQuantityString(R.plurals.affected_articles, count, count));
    }

    @Override
    public void newEntity(){
        // EditableFragment entry point for a blank discount.
        newDiscount();
    }

    @Override
    public void loadEntity(Integer id) {
        // EditableFragment entry point for loading a discount by id.
        loadDiscount(id);
    }

    @Override
    public void onButtonAssignClick(ArticleAssignable articleAssignable) {

    }



}
