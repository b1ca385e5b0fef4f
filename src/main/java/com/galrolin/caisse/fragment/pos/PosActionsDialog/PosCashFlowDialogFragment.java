/*
 * Dialog that records cash put into or taken out of the till. Two tabs set the type to IN or OUT
 * on a PosCashFlow held for the whole dialog. The submit button validates the amount and
 * description, then hands the movement to PosCashFlowHelper. An OUT movement is first checked
 * against the current session's theoretical cash fund, fetched from PosSessionRepository. The
 * helper answers through onResultPosCashFlow, which enables the button again, and through
 * onPosCashFlowSaved, which resets the form, notifies the optional Listener and dismisses the
 * dialog.
 */
package com.galrolin.caisse.fragment.pos.PosActionsDialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrolin.caisse.R;
import com.galrolin.caisse.asyncs.callback.EntityCallback;
import com.galrolin.caisse.beans.business.PosCashFlow;
import com.galrolin.caisse.beans.business.PosSession;
import com.galrolin.caisse.event.Listener;
import com.galrolin.caisse.fragment.CustomDialogFragment;
import com.galrolin.caisse.helpers.PosCashFlowHelper;
import com.galrolin.caisse.repository.PosSessionRepository;
import com.galrolin.caisse.utils.FormUtils;

public class PosCashFlowDialogFragment extends CustomDialogFragment implements View.OnClickListener,
        PosCashFlowHelper.onPosCashFlowListener {

    private PosSessionRepository repository;
    private Listener listener;
    private TextView submitButton;
    /**
     * Movement being built. Its type starts as IN to match the initial tab colours, and it is
     * replaced by a new IN movement after each save.
     */
    private PosCashFlow posCashFlow;

    public static PosCashFlowDialogFragment newInstance() {
        return new PosCashFlowDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        repository = new PosSessionRepository(getActivity());

        submitButton = rootView.findViewById(R.id.button);
        submitButton.setOnClickListener(this);
        posCashFlow = new PosCashFlow();
         ((TextView) rootView.findViewById(R.id.cash_in)).setTextColor(getResources().getColor(R.color.blue_edit));
        ((TextView) rootView.findViewById(R.id.cash_out)).setTextColor(getResources().getColor(R.color.grey_items));
        // The IN tab is highlighted just above, so the starting type must agree with it.
        posCashFlow.setType("IN");
        // Each tab highlights itself, greys the other and sets the type; the amount and
        // description are read only on submit.
        rootView.findViewById(R.id.cash_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) v).setTextColor(getResources().getColor(R.color.blue_edit));
                ((TextView) rootView.findViewById(R.id.cash_out)).setTextColor(getResources().getColor(R.color.grey_items));
                posCashFlow.setType("IN");
            }
        });
        rootView.findViewById(R.id.cash_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) v).setTextColor(getResources().getColor(R.color.blue_edit));
                ((TextView) rootView.findViewById(R.id.cash_in)).setTextColor(getResources().getColor(R.color.grey_items));
                posCashFlow.setType("OUT");
            }
        });
        return rootView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pos_cashflow_dialog_fragment;
    }

    @Override
    protected String setTitle() {
        return getString(R.string.cash_in_cash_out);
    }

    @Override
    public void onClick(View view) {
        // Only the submit button uses this listener; the tabs have their own.
        savePosCashFlow();
    }


    private void savePosCashFlow() {

        final EditText amount = getView().findViewById(R.id.amount);
        EditText description = getView().findViewById(R.id.description);

        // Checks run in order and stop at the first failure, marking that field: empty amount,
        // then empty description, then an amount Float.valueOf cannot parse.
        if (FormUtils.isEmpty(amount.getText().toString())) {
            FormUtils.fieldError(getActivity().getString(R.string.field_required), amount);
            return;
        }

        String descriptionText = description.getText().toString();

        if (FormUtils.isEmpty(descriptionText)) {
            FormUtils.fieldError(getActivity().getString(R.string.field_required), description);
            return;
        }

        posCashFlow.setDescription(descriptionText);

        // Final so that the session callback below can compare it with the fund.
        final Float amountFloat;
        try {
            amountFloat = Float.valueOf(amount.getText().toString());
            posCashFlow.setAmount(amountFloat);
        } catch (NumberFormatException e) {
            FormUtils.fieldError(getActivity().getString(R.string.wrong_format), amount);
            return;
        }

        // Disabled from here so a second tap cannot send the movement again while the save or the
        // session lookup is pending.
        submitButton.setEnabled(false);

        final PosCashFlowHelper posCashFlowHelper = new PosCashFlowHelper(this, getActivity());

        if(posCashFlow.getType().equals("IN")) {
            posCashFlowHelper.savePosCashFlow(posCashFlow);
        }else {
            repository.findCurrentSession(new EntityCallback<PosSession>() {
                @Override
                public void onSuccess(PosSession object) {
                    // An outgoing amount above the cash the session should hold is refused, e.g.
                    // 50 against a fund of 30, and the button is enabled again for a corrected
                    // entry.
                    if (amountFloat > object.getTheoricalCashFund()) {
                        FormUtils.fieldError(getString(R.string.insufficient_cash_fund), amount);
                        submitButton.setEnabled(true);
                    } else {
                        posCashFlowHelper.savePosCashFlow(posCashFlow);
                    }
                }

                @Override
                public void onError(String message) {
                    Toast.makeText(getActivity(), R.string.error_happen, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onResultPosCashFlow(Boolean result) {
        submitButton.setEnabled(true);
    }

    @Override
    public void onPosCashFlowSaved() {
        // Resets the type to IN, matching the tab state set in onCreateView, and clears the amount
        // before the listener is told.
        this.posCashFlow = new PosCashFlow();
        this.posCashFlow.setType("IN");
        ((EditText) getView().findViewById(R.id.amount)).setText(null);
        if (null != listener) {
            // The listener is optional and gets no arguments, only the signal that a movement was
            // saved.
            listener.onEvent(null, null, null);
        }
        this.dismiss();
    }

    /**
     * Returns this so that it can be chained after newInstance.
     */
    public PosCashFlowDialogFragment setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

}
