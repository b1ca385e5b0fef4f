/*
 * Dialog that lists a customer's credit notes. In payment mode it shows only the notes with no
 * used date and hides the add button. In normal mode it lists all notes, and its add button opens
 * the update dialog for the customer. Once that dialog saves, a "customer.refreshed" event passes
 * the new list to this adapter. setCustomer and setAsPaymentMode must both be called before the
 * dialog is shown, because onCreateView reads both.
 */
package com.galrolin.caisse.fragment.customer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.ListViewCreditNoteAdapter;
import com.galrolin.caisse.beans.order.CreditNote;
import com.galrolin.caisse.beans.user.Customer;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.event.Listener;
import com.galrolin.caisse.fragment.CustomDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class ListCreditNotesDialogFragment extends CustomDialogFragment {

    /**
     * Must be set before the view is created, since onCreateView reads its notes without a null
     * check.
     */
    private Customer                    customer;
    private ListView                    listView;
    private ListViewCreditNoteAdapter   adapter;
    private boolean asPaymentMode = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class supplies the inflated view, and the list is looked up inside it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.listView = view.findViewById(R.id.creditnotes_listview);

        if(asPaymentMode) {
            view.findViewById(R.id.btn_add_creditnote).setVisibility(View.GONE);
            List<CreditNote> availableCreditNotes = new ArrayList<CreditNote>();
            // For example, three notes of which one has a used date leave two rows.
            for(CreditNote creditNote : this.customer.getCreditNotes()) {
                // do not show used credit-notes for payment mode
                if(creditNote.getUsedDate() == null) {
                    availableCreditNotes.add(creditNote);
                }
            }
            this.adapter = new ListViewCreditNoteAdapter(availableCreditNotes, this.getActivity());
            this.adapter.setAsPaymentMode(true);
            this.listView.setAdapter(this.adapter);

        } else {
            // In normal mode the adapter gets the customer's list itself, with no filtering.
            this.adapter = new ListViewCreditNoteAdapter(this.customer.getCreditNotes(), this.getActivity());
            this.listView.setAdapter(this.adapter);

            view.findViewById(R.id.btn_add_creditnote).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpdateCreditNoteDialogFragment frag = new UpdateCreditNoteDialogFragment();
                    // The update dialog receives only the customer id, not the customer object.
                    frag.setCustomerId(customer.getId());
                    frag.show(ListCreditNotesDialogFragment.this.getFragmentManager(), "update_credit_note");
                    // After the update dialog saves, the "customer.refreshed" event carries the
                    // customer with the new note list. The listener of this dialog replaces any
                    // earlier one.
                    EventBus.getInstance().addOnlyOneListener("customer.refreshed", new Listener<Customer>() {
                        @Override
                        public void onEvent(String eventType, com.galrolin.caisse.event.Error error, Customer customer) {
                            ListCreditNotesDialogFragment.this.adapter.setCreditNotes(customer.getCreditNotes());
                            // Setting the list alone does not redraw the rows, so the change is
                            // announced right after.
                            ListCreditNotesDialogFragment.this.adapter.notifyDataSetChanged();
                        }
                    });
                }
            });

        }

        return view;
    }

    @Override
    protected int getLayoutId() {
        // The layout of this dialog, which holds the list and the add button that onCreateView
        // looks up.
        return R.layout.dialog_frament_list_creditnotes;
    }

    @Override
    protected String setTitle() {
        // Returns the text for the dialog title, from the credit notes string resource.
        return getString(R.string.credit_notes);
    }

    public void setCustomer(Customer mCustomer){
        this.customer = mCustomer;
    }

    /**
     * Read only in onCreateView, so it must be set before the dialog is shown.
     */
    public void setAsPaymentMode(boolean asPaymentMode) {
        this.asPaymentMode = asPaymentMode;
    }
}
