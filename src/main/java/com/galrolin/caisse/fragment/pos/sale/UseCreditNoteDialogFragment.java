/*
 * Lets the cashier type or scan a credit note barcode in a dialog and turns a valid note into a
 * partial payment. Each edit of the field is checked against the barcode length, and a complete
 * code goes to the repository. Its callback either refuses a note whose id is already in the used
 * list, or builds a credit-note payment for the note's whole amount, publishes it on the event bus
 * and closes the dialog. The used list comes from setUsedPayments; without that call the empty
 * default list lets every found note through.
 */
package com.galrolin.caisse.fragment.pos.sale;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galrolin.caisse.R;
import com.galrolin.caisse.asyncs.callback.EntityCallback;
import com.galrolin.caisse.beans.order.CreditNote;
import com.galrolin.caisse.beans.order.OrderPaymentMode;
import com.galrolin.caisse.beans.order.PaymentMode;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.fragment.CustomDialogFragment;
import com.galrolin.caisse.repository.CreditNoteRepository;
import com.galrolin.caisse.utils.FormUtils;

import java.util.ArrayList;
import java.util.List;

public class UseCreditNoteDialogFragment extends CustomDialogFragment implements TextWatcher{

    protected EditText editText;
    protected CreditNoteRepository repository;
    /**
     * Notes already applied to the current sale, matched by id in alreadyUsed.
     */
    protected List<CreditNote> usedPayments = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.use_creditnote_fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        editText = v.findViewById(R.id.barcode_input);
        // Registering the fragment as watcher makes onTextChanged run on every edit of the barcode
        // field.
        editText.addTextChangedListener(this);
        repository = new CreditNoteRepository(getActivity());
        return v;
    }

    @Override
    protected String setTitle() {
        return getString(R.string.credit_notes);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {
        // A credit note barcode is 13 characters long
        if(s == null || s.length()!=13){
            return;
        }
        // The lookup is asynchronous: the result arrives in one of the two callbacks, and typing a
        // 14th character meanwhile starts no new lookup.
        repository.findAsPaymentMode(s.toString(), new EntityCallback<CreditNote>() {
            @Override
            public void onSuccess(CreditNote creditNote) {
                if(alreadyUsed(creditNote)){
                    FormUtils.fieldError("Cet avoir ne peut pas être utilisé plus d'une fois", editText);
                } else {
                    OrderPaymentMode mode = new OrderPaymentMode();
                    mode.setPaymentMode(PaymentMode.CREDIT_NOTE);
                    mode.setCreditNote(creditNote);
                    // The payment always carries the note's full amount; nothing here lets the
                    // note be used for less.
                    mode.setAmount(creditNote.getAmount());
                    // Listeners of "paymentmode.partial" get the built mode as the event value,
                    // and the dialog closes only after the dispatch.
                    EventBus.getInstance().dispatch("paymentmode.partial", null, mode);
                    getDialog().dismiss();
                }
            }
            @Override
            public void onError(String errorMessage) {
                // Any lookup error shows the same invalid-note error on the field and leaves the
                // dialog open, so another code can be entered.
                FormUtils.fieldError("Cet avoir n'est pas valide", editText);
            }
        });
    }

    /**
     * Linear scan by id with equals, so two distinct objects with the same id count as used; the
     * found note's id must not be null.
     */
    private boolean alreadyUsed(CreditNote creditNote) {
        for(CreditNote savedCreditNote : usedPayments){
            if(creditNote.getId().equals(savedCreditNote.getId())){
                return true;
            }
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Keeps the caller's list itself rather than a copy, so notes the caller adds later are still
     * seen by alreadyUsed.
     */
    public void setUsedPayments(List<CreditNote> usedPayments) {
        this.usedPayments = usedPayments;
    }
}
