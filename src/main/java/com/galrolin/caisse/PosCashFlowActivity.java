/*
 * Shows the cash movements of the currently open POS session with the session's flow balance, and
 * lets the user add a new movement. fetchFlows looks up the current session through the
 * repository. On success it asks the helper for that session's flows, which come back through this
 * class's onSuccess or onError as the EntitiesCallback, and it writes the balance at once. The
 * list is reloaded on creation, on each resume, after the add dialog reports any event, and when
 * the helper calls onPosCashFlowSaved. With no open session only a short message appears and the
 * list is left as it was.
 */
package com.galrolin.caisse;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrolin.caisse.adapter.ListViewPosCashFlowAdapter;
import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.asyncs.callback.EntityCallback;
import com.galrolin.caisse.baseActivity.BaseMenuPosActivity;
import com.galrolin.caisse.beans.business.PosCashFlow;
import com.galrolin.caisse.beans.business.PosSession;
import com.galrolin.caisse.event.Listener;
import com.galrolin.caisse.fragment.pos.PosActionsDialog.PosCashFlowDialogFragment;
import com.galrolin.caisse.helpers.CurrencyHelper;
import com.galrolin.caisse.helpers.PosCashFlowHelper;
import com.galrolin.caisse.repository.PosSessionRepository;
import com.galrolin.caisse.utils.NumberUtils;
import com.galrolin.caisse.utils.SessionManager;

import java.util.List;

public class PosCashFlowActivity
        extends BaseMenuPosActivity
        implements
        PosCashFlowHelper.onPosCashFlowListener,
        EntitiesCallback<PosCashFlow>{

    ListViewPosCashFlowAdapter adapter;
    PosCashFlowHelper posCashFlowHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // save activity for route
        SessionManager.saveLocation(getApplicationContext(), getClass());

        // The activity is passed for both arguments: it is the context and it implements the
        // helper's listener interface.
        posCashFlowHelper = new PosCashFlowHelper(this, this);

        fetchFlows();

        // Ajout du callback du bouton

        final TextView finishBtn = findViewById(R.id.button_finish);
        finishBtn.setVisibility(View.VISIBLE);
        // The base layout's finish button is reused as the "add" button, so its label and
        // visibility are set here in code.
        finishBtn.setText("Ajouter");
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PosCashFlowDialogFragment dialog = PosCashFlowDialogFragment.newInstance();
                // Whatever the dialog reports is ignored, type and error included; any event just
                // reloads the list and the balance.
                dialog.setListener(new Listener() {
                    @Override
                    public void onEvent(String type, com.galrolin.caisse.event.Error error, Object object) {
                        fetchFlows();
                    }
                });
                dialog.show(getFragmentManager(),"check_in_check_out_dialog_fragment");
            }
        });

        setHeader(R.string.poscashflows);
    }

    private void fetchFlows(){
        PosSessionRepository posSessionRepository = new PosSessionRepository(this);
        posSessionRepository.findCurrentSession(new EntityCallback<PosSession>() {
            @Override
            public void onSuccess(PosSession posSession) {
                // The flows arrive later through this activity's onSuccess or onError, while the
                // balance below is written straight from the session object without waiting for
                // them.
                posCashFlowHelper.findFromSession(posSession,PosCashFlowActivity.this);
                
                TextView txtBalance = findViewById(R.id.id_balance);
                // The balance goes through formatFloat with 2 as its digits argument, and the
                // currency symbol is appended with no space between.
                txtBalance.setText(NumberUtils.formatFloat(posSession.getFlowBalance(),2)+ CurrencyHelper.currentCurrencySymbol(PosCashFlowActivity.this));
            }

            @Override
            public void onError(String error) {

                Toast.makeText(PosCashFlowActivity.this,"Aucune session n'est ouverte",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPosCashFlowSaved() {
        fetchFlows();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_poscashflow;
    }

    @Override
    public void onError(String error) {
        // Any failure loading the flows shows the same generic message; the error text itself is
        // not shown.
        Toast.makeText(this, R.string.error_happen, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(List<PosCashFlow> entities) {
        final ListView listView = findViewById(R.id.flows_listview);
        // A new adapter is built for every result and replaces the previous one, so the list shows
        // only the latest fetch.
        adapter = new ListViewPosCashFlowAdapter(entities,this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Reloading on every resume picks up movements saved while another screen was in front.
        fetchFlows();
    }
    @Override
    public void onResultPosCashFlow(Boolean success){

    }
}
