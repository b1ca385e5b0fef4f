/*
 * Shows credit notes as a list beside a detail pane, inside the shared admin container layout.
 * When a credit note is selected in the list, onItemSelected passes only its id to the detail
 * fragment, so the two fragments do not talk to each other directly. Both fragments are added on
 * first creation and found again by container id after a restore.
 */
package com.galrolin.caisse;

import android.os.Bundle;

import com.galrolin.caisse.baseActivity.BaseMenuPosActivity;
import com.galrolin.caisse.beans.order.CreditNote;
import com.galrolin.caisse.fragment.creditnote.CreditNoteListViewFragment;
import com.galrolin.caisse.fragment.creditnote.CreditNoteViewFragment;
import com.galrolin.caisse.listener.admin.OnAdminItemSelectedListener;
import com.galrolin.caisse.utils.SessionManager;

public class CreditNoteActivity extends BaseMenuPosActivity implements OnAdminItemSelectedListener<CreditNote> {

    /**
     * Set in onCreate, either to new instances or to the ones restored into the containers, so
     * onItemSelected still reaches the shown fragment after a recreation.
     */
    protected CreditNoteViewFragment       viewFragment;
    protected CreditNoteListViewFragment   listViewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listViewFragment = new CreditNoteListViewFragment();
        viewFragment = new CreditNoteViewFragment();
        // Fragments are added only on first creation; after a restore the fragment manager
        // re-attaches the ones it already holds, and the fields take those back.
        if(savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.list_container, listViewFragment)
                    .add(R.id.form_container, viewFragment)
                    .commit();
        } else {
            listViewFragment = (CreditNoteListViewFragment) getFragmentManager().findFragmentById(R.id.list_container);
            viewFragment = (CreditNoteViewFragment) getFragmentManager().findFragmentById(R.id.form_container);
        }
        SessionManager.saveLocation(getApplicationContext(), this.getClass());
        setHeader(R.string.credit_notes);
    }

    @Override
    public void onItemSelected(CreditNote creditNote) {
        viewFragment.setCreditNoteId(creditNote.getId());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The base activity uses this layout, which must contain the list_container and form_container
     * used in onCreate.
     */
    protected int getLayoutId(){
        return R.layout.activity_admin_container;
    }
}
