/*
 * Shows every credit note from the repository as a list of rows and passes a tapped note to the
 * host activity. The notes are loaded when the view is made and again on each resume, and every
 * load builds a new adapter over the returned list. Each row shows a descending index, a French
 * status label and the emission date. A click goes through the listener that the host activity
 * supplies in onAttach.
 */
package com.galrolin.caisse.fragment.creditnote;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.AdminBaseAdapter;
import com.galrolin.caisse.adapter.AdminSearchAddHelper;
import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.beans.order.CreditNote;
import com.galrolin.caisse.listener.admin.OnAdminItemSelectedListener;
import com.galrolin.caisse.repository.CreditNoteRepository;
import com.galrolin.caisse.utils.ui.DateUtil;

import java.util.List;

public class CreditNoteListViewFragment extends Fragment {
    /**
     * Stays null until onCreateView runs, and fetchCreditNotes writes into it only from its
     * success callback.
     */
    private ListView                        listView;
    private CreditNoteRepository            repository;
    /**
     * Replaced by a new anonymous adapter on every successful load, never updated in place.
     */
    private AdminBaseAdapter<CreditNote>    adapter;
    /**
     * The host activity, which receives each tapped credit note.
     */
    private OnAdminItemSelectedListener<CreditNote> listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnAdminItemSelectedListener, or this cast throws
        // ClassCastException when the fragment attaches.
        listener = (OnAdminItemSelectedListener<CreditNote>) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout is not attached to the container here.
        View            view = inflater.inflate(R.layout.fragment_admin_list, null, false);
        // The helper gets no action listener and is hidden at once, so this list offers no search
        // or add action.
        AdminSearchAddHelper helper = new AdminSearchAddHelper(getActivity(), view, null);
        helper.hide();

        listView = view.findViewById(R.id.admin_item_list);
        repository = new CreditNoteRepository(getActivity());

        // onResume loads again after this, so the first display sends two findAll requests.
        fetchCreditNotes();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        fetchCreditNotes();
    }

    private void fetchCreditNotes() {
        repository.findAll(new EntitiesCallback<CreditNote>() {
            @Override
            public void onSuccess(List<CreditNote> entities) {
                // Captured once per load so every row can number itself from the end of the list.
                final int size = entities.size();

                // set adapter
                adapter = new AdminBaseAdapter<CreditNote>(getActivity(), entities) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null)
                            convertView = View.inflate(context, R.layout.credit_note_list_item, null);
                        final CreditNote creditNote = entities.get(position);

                        TextView textView = convertView.findViewById(R.id.index_creditnote);
                        // Rows count down: with 5 notes, position 0 shows "#5" and position 4
                        // shows "#1".
                        textView.setText("#" + String.valueOf(size - position));

                        TextView status = convertView.findViewById(R.id.creditnote_status);

                        switch (creditNote.getStatus()) {
                            case CreditNote.STATUS_EMITTED: status.setText("Émis"); break;
                            case CreditNote.STATUS_USED: status.setText("Consommé"); break;
                            case CreditNote.STATUS_CANCELED: status.setText("Annulé"); break;
                            // Any status other than the three known constants shows "-".
                            default: status.setText("-");
                        }

                        TextView date = convertView.findViewById(R.id.emitted_date);
                        if (creditNote.getEmittedDate() != null)
                            date.setText("Émis le " + DateUtil.dateTimeFormat.format(creditNote.getEmittedDate()));
                        else
                            date.setText("-");

                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The note is the one bound when this row view was last filled, so
                                // a recycled row reports its current note.
                                listener.onItemSelected(creditNote);
                            }
                        });

                        return convertView;
                    }
                };

                // set adapter to listView
                listView.setAdapter(adapter);
            }

            // A failed load changes nothing, and the list keeps whatever adapter it already had.
            @Override
            public void onError(String message) {
            }
        });
    }
}
