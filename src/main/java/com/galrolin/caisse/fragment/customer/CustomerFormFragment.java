/*
 * Shows and edits one customer in a form, and also serves as a picker that hands a choice back to
 * the calling activity. setCustomerId either clears the form, starts a blank customer, returns the
 * id as an activity result in credit mode, or loads the customer asynchronously and binds it in
 * onSuccess. Saving copies the fields into the customer, then sends it to SaveAsyncTask and
 * broadcasts the result as an event. In payment mode the edit buttons are hidden and picking a
 * credit note from the list dialog ends the activity with its amount and id. asPaymentMode and
 * isCredit must be set before the view is created or the id is given.
 */
package com.galrolin.caisse.fragment.customer;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galrolin.caisse.OrderActivity;
import com.galrolin.caisse.R;
import com.galrolin.caisse.asyncs.callback.EntityCallback;
import com.galrolin.caisse.asyncs.callback.SaveEntityCallback;
import com.galrolin.caisse.asyncs.generic.FindOneAsyncTask;
import com.galrolin.caisse.asyncs.generic.SaveAsyncTask;
import com.galrolin.caisse.beans.order.CreditNote;
import com.galrolin.caisse.beans.user.Customer;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.event.Listener;
import com.galrolin.caisse.utils.FormUtils;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomerFormFragment extends Fragment implements EntityCallback<Customer> , View.OnClickListener {
    /**
     * The customer that the form edits. It is null while no customer is selected, and isValid
     * writes the field values straight into it.
     */
    private Customer        customer;
    /**
     * Set in onAttach and used for the spinner adapter, toasts and finishing with a result.
     */
    private Activity        activity;

    EditText                firstname;
    EditText                lastname;
    EditText                email;
    Spinner                 gender;
    TextView                orderSize;
    TextView                creditNote;
    TextView                selectEntity;
    LinearLayout            containerCreditNote;

    /**
     * Spinner positions map one to one onto this list. isValid and bindToForm both rely on that
     * order.
     */
    List<String>            genders = Arrays.asList("Mr", "Mrs");
    /**
     * Read only in onCreateView, so a change made after the view exists has no effect on the
     * buttons.
     */
    private Boolean asPaymentMode = false;
    /**
     * When true, choosing an existing customer id finishes the activity with that id instead of
     * loading the form.
     */
    private boolean         isCredit = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View    view = inflater.inflate(R.layout.fragment_customer_form, null, false);
        this.firstname = view.findViewById(R.id.tv_firstname);
        this.lastname = view.findViewById(R.id.tv_lastname);
        this.email = view.findViewById(R.id.tv_email);
        this.selectEntity = view.findViewById(R.id.textview_select_entity);


        this.orderSize = view.findViewById(R.id.tv_order_size);
        this.orderSize.setOnClickListener(this);

        this.gender = view.findViewById(R.id.spinner_gender);
        // Uses the activity field, so onAttach must have run before this.
        this.gender.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, this.genders));

        this.creditNote = view.findViewById(R.id.tv_creditnote);
        this.containerCreditNote = view.findViewById(R.id.container_credit_note);
        this.containerCreditNote.setOnClickListener(this);

        // Payment mode offers no save or cancel, and the order count cannot be tapped.
        if(this.asPaymentMode) {
            view.findViewById(R.id.admin_crud_container).setVisibility(View.GONE);
            this.orderSize.setEnabled(false);
        } else {
            this.orderSize.setEnabled(true);
            view.findViewById(R.id.admin_crud_container).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_admin_validate).setOnClickListener(this);
            view.findViewById(R.id.btn_admin_cancel).setOnClickListener(this);
            view.findViewById(R.id.container_affect_to_products).setVisibility(View.GONE);
            view.findViewById(R.id.container_delete_button).setVisibility(View.GONE);
        }
        handleEvents();
        return view;
    }

    /**
     * listen for a credit note being picked
     */
    private void handleEvents() {
        // The picked note arrives as the event payload, and the error argument is not read.
        EventBus.getInstance().addOnlyOneListener("credit_note.pick_note", new Listener<CreditNote>() {
            @Override
            public void onEvent(String eventType, com.galrolin.caisse.event.Error error, CreditNote creditNote) {
                redirectToSalesWithAmount(creditNote);
            }
        });
    }

    /**
     * handle event on pick note
     */
    private void redirectToSalesWithAmount(CreditNote pickedNote) {
        // The caller reads the note's amount and id from the "amount" and "creditNoteId" extras
        // once this activity finishes.
        Intent result = new Intent();
        result.putExtra("amount", pickedNote.getAmount());
        result.putExtra("creditNoteId", pickedNote.getId());
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }


    public void setCustomerId(Integer customerId){
        // Calls made before the fragment is attached are dropped, because the form views may not
        // exist yet.
        if(!isAdded()) return;

        // A null id clears the form and shows the placeholder. An id of -1 starts a new blank
        // customer. Any other id is handed back in credit mode, else loaded asynchronously and
        // bound by onSuccess.
        if(customerId == null){
            customer = null;
            selectEntity.setVisibility(View.VISIBLE);
            emptyForm();
        } else {
            selectEntity.setVisibility(View.GONE);
            if(customerId == -1){
                customer = new Customer();
                bindToForm();
            }
            else if (isCredit) {
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("customerId", customerId));
                activity.finish();
            }
            else {
                (new FindOneAsyncTask<>(Customer.class, customerId, activity, this)).execute();
            }
        }
    }

    /**
     * Only the text fields are cleared. The gender spinner and the order and credit note counts
     * keep their last values.
     */
    private void emptyForm() {
        this.firstname.setText("");
        this.lastname.setText("");
        this.email.setText("");
    }

    /**
     * Requires a non-null customer. Each field is written into the customer as soon as it passes,
     * so a failure on lastname still leaves the new firstname set.
     */
    private boolean isValid() {
        // firstname
        String  value = this.firstname.getText().toString();

        if (FormUtils.isEmpty(value)) {
            FormUtils.fieldError(getString(R.string.firstname_required), this.firstname);
            return false;
        }

        customer.setFirstname(value);

        // lastname
        value = this.lastname.getText().toString();

        if (FormUtils.isEmpty(value)) {
            FormUtils.fieldError(getString(R.string.lastname_required), this.lastname);
            return false;
        }

        customer.setLastname(value);

        // email
        value = this.email.getText().toString();

        if (FormUtils.isEmpty(value)) {
            FormUtils.fieldError(getString(R.string.email_required), this.email);
            return false;
        }

        customer.setEmail(value);
        // The gender comes from the spinner position, e.g. position 1 gives "Mrs".
        customer.setGender(this.genders.get(this.gender.getSelectedItemPosition()));

        return true;
    }

    @Override
    public void onSuccess(Customer entity) {
        // The event is sent before the form is filled; the credit note list dialog listens for it
        // to refresh its rows.
        this.customer = entity;
        EventBus.getInstance().dispatch("customer.refreshed", null, entity);
        bindToForm();
    }

    private void bindToForm() {
        this.firstname.setText(customer.getFirstname());
        this.lastname.setText(customer.getLastname());
        this.email.setText(customer.getEmail());
        for (String string : this.genders) {
            // If the stored gender matches no entry, the spinner keeps its current selection.
            if(string.equals(customer.getGender())){
                this.gender.setSelection(this.genders.indexOf(string));
            }
        }

        int size = customer.getOrders().size();
        // The count goes both to select the plural form and to fill its placeholder.
        this.orderSize.setText(getResources().getQuantityString(R.plurals.order, size, size));
        this.creditNote.setText(String.valueOf(customer.getCreditNotes().size()));

    }

    @Override
    public void onError(String message) {
        // The error is shown as a short toast, and the form is left as it was.
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_admin_validate:
                save();
                break;
            case R.id.btn_admin_cancel:
                // Cancel clears the form and shows the placeholder without saving anything.
                this.setCustomerId(null);
                break;
            case R.id.tv_order_size:
                // Orders are listed only for a customer already stored with a non-zero id; a new
                // customer does nothing here.
                if(this.customer != null && this.customer.getId() != null && this.customer.getId() != 0){
                    Intent intent = new Intent(this.getActivity(), OrderActivity.class);
                    intent.putExtra("customerId", this.customer.getId());
                    intent.putExtra("customerName", this.customer.getFirstname() + " " + this.customer.getLastname());
                    this.startActivity(intent);
                }
                break;
            case R.id.container_credit_note:
                // A customer with no id yet has no credit notes to list, so the tap is ignored.
                if(this.customer == null || this.customer.getId() == null) return;
                ListCreditNotesDialogFragment frag = new ListCreditNotesDialogFragment();
                // The dialog gets the same mode, so in payment mode it shows only unused notes and
                // hides its add button.
                frag.setAsPaymentMode(this.asPaymentMode);
                frag.setCustomer(this.customer);
                frag.show(getFragmentManager(), "list_creditnote_fragment");
                break;
        }
    }

    private void save() {
        // isValid has already copied the form into customer when this continues. Results are
        // broadcast as created or updated events. Fields filled after Cancel make a new customer.
        if (customer == null) customer = new Customer();
        if (!isValid()) return;

        (new SaveAsyncTask<>(getActivity(), Customer.class, this.customer, this.customer.getId(), new SaveEntityCallback<Customer>() {
            @Override
            public void onCreateSuccess(Customer entity) {
                EventBus.getInstance().dispatch("customers.customer_created", null, entity);
            }

            @Override
            public void onEditSuccess(Customer entity) {
                EventBus.getInstance().dispatch("customers.customer_updated", null, entity);
            }

            @Override
            public void onError(boolean unknownError, String errorMessage) {
                // Only this server message becomes an email field error, e.g. "User '42' already
                // registered in this shop". matches() requires the whole message to fit. Other
                // errors are shown in a toast.
                Pattern pattern = Pattern.compile("User '\\d+' already registered in this shop");
                // Concatenating with "" turns a null message into "null", so the matcher never
                // sees null.
                Matcher matcher = pattern.matcher("" + errorMessage);

                if (matcher.matches())
                    FormUtils.fieldError(getString(R.string.email_already_used), email);
                else
                    CustomerFormFragment.this.onError(errorMessage);
            }
        })).execute();
    }

    /**
     * Must be called before the view is created, since onCreateView reads this flag.
     */
    public void setAsPaymentMode(Boolean asPaymentMode) {
        this.asPaymentMode = asPaymentMode;
    }

    public Boolean getAsPaymentMode() {
        return asPaymentMode;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * re-use setCustomerId for refreshing customer data
     */
    public void refreshCustomer() {
        // A customer with no id yet, such as a new unsaved one, goes through setCustomerId(null)
        // and clears the form. In credit mode, a customer with an id finishes the activity instead
        // of reloading.
        if(this.customer != null) {
            this.setCustomerId(this.customer.getId());
        } else {
            this.setCustomerId(null);
        }
    }

    /**
     * Read by setCustomerId, so it must be set before an id is given.
     */
    public void setIsCredit(boolean value) {
        this.isCredit = value;
    }
}
