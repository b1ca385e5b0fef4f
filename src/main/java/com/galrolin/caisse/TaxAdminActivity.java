/*
 * Tax administration with a list pane and a form pane. The list reports a selection through
 * OnAdminItemSelectedListener, which loads that tax into the form. The form reports create, update
 * and delete through OnCRUDAdminListener, and each of these refreshes the list and clears the
 * form.
 */
package com.galrolin.caisse;

import android.app.Fragment;
import android.os.Bundle;

import com.galrolin.caisse.baseActivity.BaseMenuPosActivity;
import com.galrolin.caisse.beans.article.Tax;
import com.galrolin.caisse.fragment.admin.tax.TaxFormFragment;
import com.galrolin.caisse.fragment.admin.tax.TaxListViewFragment;
import com.galrolin.caisse.listener.admin.OnAdminItemSelectedListener;
import com.galrolin.caisse.listener.admin.OnCRUDAdminListener;
import com.galrolin.caisse.utils.SessionManager;

public class TaxAdminActivity extends BaseMenuPosActivity
        implements OnCRUDAdminListener<Tax>, OnAdminItemSelectedListener<Tax> {

    private TaxListViewFragment taxListViewFragment;
    private TaxFormFragment taxFormFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // New instances are made on every creation. After a recreation the else branch replaces
        // them with the fragments the manager restored.
        taxListViewFragment = new TaxListViewFragment();
        taxFormFragment = new TaxFormFragment();

        // Added only on first creation, because the fragment manager restores them after
        // recreation; the fields take those back.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.list_container, taxListViewFragment)
                    .add(R.id.form_container, taxFormFragment)
                    .commit();
        } else {
            taxListViewFragment = (TaxListViewFragment) getFragmentManager().findFragmentById(R.id.list_container);
            taxFormFragment = (TaxFormFragment) getFragmentManager().findFragmentById(R.id.form_container);
        }
        SessionManager.saveLocation(getApplicationContext(), getClass());
        setHeader(R.string.taxes);
    }

    @Override
    public void onEntityDeleted(Tax tax) {
        // The list is reloaded so the deleted tax disappears, and the form is emptied because it
        // may still show that tax.
        taxListViewFragment.refreshList();
        taxFormFragment.setTax(null);
    }

    @Override
    public void onEntityCreated(Tax tax) {
        taxListViewFragment.refreshList();
        // Setting the tax to null empties the form, ready for a new entry.
        taxFormFragment.setTax(null);
    }

    @Override
    public void onEntityUpdated(Tax tax) {
        taxListViewFragment.refreshList();
        taxFormFragment.setTax(null);
    }

    @Override
    public void onItemSelected(Tax tax) {
        taxFormFragment.setTax(tax);
        // The form fragment is put back in the form pane with a plain commit, so this must not run
        // after the state has been saved.
        switchFragment(taxFormFragment);
    }

    private void switchFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.form_container, fragment).commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_admin_container;
    }
}
