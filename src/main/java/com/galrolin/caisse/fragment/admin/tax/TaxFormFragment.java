/*
 * Edits a tax's name and rate, with cancel, validate, delete and assign-to-products buttons; the
 * fragment is also its own save callback and the listener of the article-assignment dialog.
 * setTax, called by the activity and on resume, sets which views show, loads the number of
 * articles linked to a saved tax and copies the tax into the fields. Validate accepts a rate from
 * 0 to 100, writes the fields into the tax and saves it in the background, adding the dialog's
 * chosen articles when it was opened. Validating the dialog also saves, and any successful save or
 * delete clears the form and tells the activity through OnCRUDAdminListener.
 */
package com.galrolin.caisse.fragment.admin.tax;

import android.app.Activity;
import android.app.Fragment;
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
import com.galrolin.caisse.asyncs.callback.SaveEntityCallback;
import com.galrolin.caisse.asyncs.generic.DeleteAsyncTask;
import com.galrolin.caisse.asyncs.generic.FindAllAsyncTask;
import com.galrolin.caisse.asyncs.generic.GenericAsyncTask;
import com.galrolin.caisse.asyncs.generic.SaveAsyncTask;
import com.galrolin.caisse.beans.ArticleAssignable;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.beans.article.Tax;
import com.galrolin.caisse.fragment.admin.ArticleAssignedDialogFragment;
import com.galrolin.caisse.listener.admin.ArticleAssignedEventListener;
import com.galrolin.caisse.listener.admin.OnCRUDAdminListener;
import com.galrolin.caisse.utils.FormUtils;
import com.galrolin.caisse.utils.ListUtils;
import com.galrolin.caisse.utils.NumberUtils;
import com.galrolin.caisse.utils.WS.Routes;

import java.util.List;

public class TaxFormFragment extends Fragment implements View.OnClickListener,
        DeleteButtonHandler.OnDeleteConfirmedListener, SaveEntityCallback<Tax>, ArticleAssignedEventListener {

    private EditText fieldName, fieldRate;
    private OnCRUDAdminListener<Tax> listener;
    private Tax tax;
    private DeleteButtonHandler deleteButtonHandler;
    private TextView affectToProducts;
    private TextView selectTaxView;
    /**
     * The assignment dialog for the current tax, or null when none has been opened for it.
     */
    private ArticleAssignedDialogFragment articleAssignedDialogFragment;

    public TaxFormFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_admin_tax_form, null, false);
        selectTaxView = root.findViewById(R.id.textview_select_entity);
        fieldName = root.findViewById(R.id.textview_tax_name);
        fieldRate = root.findViewById(R.id.textview_tax_rate);
        root.findViewById(R.id.btn_admin_cancel).setOnClickListener(this);
        root.findViewById(R.id.btn_admin_validate).setOnClickListener(this);
        deleteButtonHandler = new DeleteButtonHandler(getActivity().getApplicationContext(), root, this, Tax.class);
        affectToProducts = root.findViewById(R.id.btn_affect_to_products);
        affectToProducts.setOnClickListener(this);
        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (OnCRUDAdminListener<Tax>) activity;
    }

    public void setTax(Tax tax) {
        // An assignment made for another tax is not sent with this one's saves.
        if (tax != this.tax) articleAssignedDialogFragment = null;
        this.tax = tax;
        // Visibility is set first, then the delete button is reset, and only a non-null tax is
        // copied into the fields.
        toggleForm();
        if(deleteButtonHandler != null) {
            deleteButtonHandler.setInitialState();
        }
        if (tax != null) {
            bindToForm();
        }
    }

    @Override
    public void onAssignedCancel() {
        // The selection is reset before closing; the dialog stays in the field, so later saves
        // send what getAssigned then returns.
        articleAssignedDialogFragment.resetAssigned();
        articleAssignedDialogFragment.dismiss();
    }

    @Override
    public void onArticlesAssignedValidate(List<Article> articles) {
        // The label shows the count just chosen, then submitForm saves at once; if the name or
        // rate is invalid the save stops but the label keeps the new count.
        updateTextView(articles.size());
        articleAssignedDialogFragment.dismiss();
        submitForm();
    }


    private void toggleForm() {
        // The views exist only after onCreateView; an earlier call changes nothing on screen.
        if(selectTaxView == null) return;
        if(tax == null) {
            selectTaxView.setVisibility(View.VISIBLE);
        }
        else {
            selectTaxView.setVisibility(View.GONE);
            fieldRate.setError(null);
            fieldName.setError(null);

            if (tax.getId() == null) {
                // An unsaved tax has no linked articles, so the label shows the no-products text
                // without a request.
                updateTextView(0);
                deleteButtonHandler.hide();
            } else {
                // Shows "..." until loadArticles returns the count.
                affectToProducts.setText("...");
                loadArticles(tax.getId());
                deleteButtonHandler.show();
            }
        }
    }

    /**
     * Asks for the tax's linked articles and shows only their count; for id 7 the path ends in
     * /7/articles. An error leaves the label as it was.
     */
    private void loadArticles(Integer taxId) {
        FindAllAsyncTask<Article> async= new FindAllAsyncTask<Article>(Article.class, getActivity(), new EntitiesCallback<Article>() {
            @Override
            public void onSuccess(List<Article> articles) {
                updateTextView(articles.size());
            }
            @Override
            public void onError(String errorMessage) {
            }
        });
        async.setFullUrl(Routes.getUrlFor(Tax.class) + "/" + taxId + "/articles");
        async.execute();
    }

    @Override
    public void onButtonAssignClick(ArticleAssignable assignable) {

    }

    @Override
    public void onResume() {
        super.onResume();
        setTax(tax);
    }

    private void bindToForm() {
        fieldName.setText(tax.getName());
        fieldRate.setText(NumberUtils.formatFloatForEdit(tax.getRate()));
    }

    private void bindToObject() {
        tax.setName(fieldName.getText().toString());
        // Runs only after isValid has checked that the rate parses as a number.
        tax.setRate(Float.valueOf(fieldRate.getText().toString()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_admin_cancel:
                setTax(null);
                break;
            case R.id.btn_admin_validate:
                submitForm();
                break;
            case R.id.btn_affect_to_products:
                if(tax != null) {
                    // A new dialog on each click. The latest one is kept, and its selection is
                    // sent with later saves of this tax.
                    articleAssignedDialogFragment = new ArticleAssignedDialogFragment();
                    articleAssignedDialogFragment.setAssignable(tax).setListener(this);
                    articleAssignedDialogFragment.show(getActivity().getFragmentManager(), "articleAssignedDialogFragment");
                }
                break;
            default:
                break;
        }
    }

    private void submitForm() {
        if (!isValid()) return;
        bindToObject();
        // The fragment itself receives the error, create and edit outcomes.
        GenericAsyncTask<Tax> task = new SaveAsyncTask<>(getActivity(), Tax.class, tax, tax.getId(), this);
        // articleIds is sent only once the dialog has been opened for this tax.
        if(articleAssignedDialogFragment != null) {
            task.addToBody("articleIds", ListUtils.getObjectsAsIds(articleAssignedDialogFragment.getAssigned()));
        }
        task.execute();
    }

    /**
     * Examples: "12.5" and "100" pass, "-1" and "100.5" fail the range check, and "abc" fails in
     * the catch, each with the tax_not_compliant error on the rate field.
     */
    private boolean isValid() {
        if (FormUtils.isEmpty(fieldName.getText().toString())) {
            FormUtils.fieldError(getString(R.string.field_required), fieldName);
            return false;
        }

        String rateText = fieldRate.getText().toString();

        if (FormUtils.isEmpty(rateText)) {
            FormUtils.fieldError(getString(R.string.field_required), fieldRate);
            return false;
        }

        Float value;

        try {
            value = Float.valueOf(rateText);
        } catch (NumberFormatException e) {
            FormUtils.fieldError(getString(R.string.tax_not_compliant), fieldRate);
            return false;
        }

        if (value<0 || value >100) {
            FormUtils.fieldError(getString(R.string.tax_not_compliant), fieldRate);
            return false;
        }

        return true;
    }

    @Override
    public void onButtonDeleteConfirmed() {
        // A tax with no id has nothing to delete, so the confirmation is ignored for it.
        if(tax != null && tax.getId()!=null) deleteTax();
    }

    private void deleteTax() {
        new DeleteAsyncTask(Tax.class, getActivity(), tax.getId(), new DeleteEntityCallback() {
            @Override
            public void onDeleteSuccess() {
                // The activity is told first, while tax still refers to the deleted one; clearing
                // first would pass null.
                listener.onEntityDeleted(tax);
                setTax(null);
            }

            @Override
            public void onDeleteError(String errorMessage) {
                toast(errorMessage);
            }
        }).execute();
    }

    private void toast(String message) {
        Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(boolean createError, String message) {
        toast(message);
    }

    @Override
    public void onEditSuccess(Tax tax) {
        // Reports the form's own tax object, which bindToObject has already updated, then clears
        // the form.
        listener.onEntityUpdated(this.tax);
        setTax(null);
    }

    @Override
    public void onCreateSuccess(Tax newTax) {
        // Reports the created tax and clears the form.
        listener.onEntityCreated(newTax);
        setTax(null);
    }

    private void updateTextView(int nb) {
        // For 0 the no-products text shows; for 3 the plural text is chosen by the quantity and
        // given 3 as its argument.
        affectToProducts.setText(nb == 0 ? getString(R.string.no_affected_products) : getResources().getQuantityString(R.plurals.affected_articles, nb, nb));
    }

}
