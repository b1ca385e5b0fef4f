/*
 * Shows the details of one credit note, loaded by id from the repository, in a single form. The
 * view and the repository are created in onCreateView, so setCreditNoteId only works after that
 * has run. The repository returns the note through a callback, which stores it and fills the form;
 * on error the form is left as it was.
 */
package com.galrolin.caisse.fragment.creditnote;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.asyncs.callback.EntityCallback;
import com.galrolin.caisse.beans.order.CreditNote;
import com.galrolin.caisse.beans.order.Order;
import com.galrolin.caisse.helpers.CurrencyHelper;
import com.galrolin.caisse.repository.CreditNoteRepository;
import com.galrolin.caisse.utils.NumberUtils;
import com.galrolin.caisse.utils.ui.DateUtil;

public class CreditNoteViewFragment extends Fragment {
    /**
     * The note last loaded by setCreditNoteId, and the one bindElements reads.
     */
    private CreditNote              creditNote;
    /**
     * The inflated root view, through which bindElements finds each field.
     */
    private View                    container;
    private CreditNoteRepository    repository;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        this.container = inflater.inflate(R.layout.fragment_credit_note, null, false);
        this.repository = new CreditNoteRepository(getActivity());
        return this.container;
    }

    /**
     * Needs onCreateView to have run first, since repository is created there. A failed lookup
     * leaves both the stored note and the form unchanged.
     */
    public void setCreditNoteId(Integer creditNoteId) {
        repository.find(creditNoteId, new EntityCallback<CreditNote>() {
            @Override
            public void onSuccess(CreditNote entity) {
                creditNote = entity;
                bindElements();
            }

            @Override public void onError(String message) { }
        });
    }

    private void bindElements() {
        // Hides the placeholder that is visible while no note is selected.
        container.findViewById(R.id.textview_select_entity).setVisibility(View.GONE);

        TextView view = container.findViewById(R.id.emitted_date);
        if (creditNote.getEmittedDate() != null)
            view.setText(DateUtil.dateTimeFormat.format(creditNote.getEmittedDate()));
        else
            view.setText("-");

        view = container.findViewById(R.id.used_date);
        if (creditNote.getUsedDate() != null)
            view.setText(DateUtil.dateTimeFormat.format(creditNote.getUsedDate()));
        else
            view.setText("-");

        Order   order = creditNote.getCreatedOrder();
        // With no creating order, the field is not touched and keeps its layout text or the
        // previous note's number.
        if (order != null) {
            view = container.findViewById(R.id.order_order_number);
            view.setText(String.valueOf(order.getShopOrderNumber()));
        }

        view = container.findViewById(R.id.session_order_number);
        if (creditNote.getEmitSession() == null)
            view.setText("-");
        else
            view.setText(String.valueOf(creditNote.getEmitSession().getNumber()));

        view = container.findViewById(R.id.barcode);
        if (creditNote.getBarcode() == null)
            view.setText("-");
        else
            view.setText(creditNote.getBarcode());

        view = container.findViewById(R.id.amount);
        // The amount is formatted to two decimals, and the currency symbol is appended with no
        // space between.
        String  amount = NumberUtils.formatFloat(creditNote.getAmount(), 2);
        String  symbol = CurrencyHelper.currentCurrencySymbol(getActivity());

        view.setText(amount + symbol);

        view = container.findViewById(R.id.status);

        switch (creditNote.getStatus()) {
            case CreditNote.STATUS_EMITTED: view.setText("Émis"); break;
            case CreditNote.STATUS_USED: view.setText("Consommé"); break;
            case CreditNote.STATUS_CANCELED: view.setText("Annulé"); break;
            // Unknown status values show "-".
            default: view.setText("-");
        }
    }
}
