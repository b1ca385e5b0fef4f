package com.galrolin.caisse;

import android.os.Bundle;

import com.galrolin.caisse.baseActivity.BaseMenuPosActivity;
import com.galrolin.caisse.beans.business.PosSession;
import com.galrolin.caisse.fragment.session.PosSessionListViewFragment;
import com.galrolin.caisse.fragment.session.ZReceiptFragment;
import com.galrolin.caisse.listener.admin.OnAdminItemSelectedListener;
import com.galrolin.caisse.utils.SessionManager;

/**
 * Shows past sessions in the list container and the Z receipt of the selected one in the form
 * container.
 */
public class PosSessionActivity
        extends BaseMenuPosActivity
        implements OnAdminItemSelectedListener<PosSession>{

    protected PosSessionListViewFragment listViewFragment;
    protected ZReceiptFragment zReceiptFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listViewFragment = new PosSessionListViewFragment();
        zReceiptFragment = new ZReceiptFragment();

        // Both fragments go in one transaction. The zReceiptFragment field is set above, so
        // onItemSelected can forward a session as soon as the list reports one. On recreation the
        // fragment manager restores both, and those are used.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.list_container, listViewFragment)
                    .add(R.id.form_container, zReceiptFragment)
                    .commit();
        } else {
            listViewFragment = (PosSessionListViewFragment) getFragmentManager().findFragmentById(R.id.list_container);
            zReceiptFragment = (ZReceiptFragment) getFragmentManager().findFragmentById(R.id.form_container);
        }

        // save activity for route
        SessionManager.saveLocation(getApplicationContext(), getClass());

        setHeader(R.string.sessions);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_admin_container;
    }

    @Override
    public void onItemSelected(PosSession session) {
        // Each selection replaces the session shown by the receipt fragment.
        zReceiptFragment.setSession(session);
    }
}
