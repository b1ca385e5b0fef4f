/*
 * Blocking dialog that opens a till session with a starting cash amount. The amount reaches
 * PosSessionRepository.open through openSession, triggered either by the submit button or by any
 * keyboard action in the amount field. The repository is not created here, so setRepository must
 * be called before the user can submit. Because the dialog cannot be cancelled, the back key
 * instead opens ChooseEmployeesActivity and finishes the current activity.
 */
package com.galrolin.caisse.fragment.pos.PosActionsDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galrolin.caisse.ChooseEmployeesActivity;
import com.galrolin.caisse.R;
import com.galrolin.caisse.asyncs.callback.EntityCallback;
import com.galrolin.caisse.beans.business.PosSession;
import com.galrolin.caisse.fragment.CustomDialogFragment;
import com.galrolin.caisse.repository.PosSessionRepository;
import com.galrolin.caisse.utils.FormUtils;

public class PosSessionOpenDialogFragment extends CustomDialogFragment implements View.OnClickListener {

    private PosSessionRepository repository;

    private TextView submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = super.onCreateView(inflater, container, savedInstanceState);

        submitButton = rootView.findViewById(R.id.button);
        submitButton.setOnClickListener(this);
        // With cancel turned off, the dialog closes only after a successful open, or through the
        // back-key handling below.
        this.setCancelable(false);
        final EditText amount = rootView.findViewById(R.id.amount);
        // Every editor action submits, whatever its id, and returning true consumes it.
        amount.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
            {
                openSession();
                return true;
            }
        });
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is handled here because the dialog is not cancelable: it opens employee
                // selection and finishes the hosting activity.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    startActivity(new Intent(getActivity(), ChooseEmployeesActivity.class));
                    getActivity().finish();
                    return true; // pretend we've processed it
                }
                return false; // pass on to be processed as normal
            }
        });
        return rootView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pos_cashflow_open_dialog_fragment;
    }

    @Override
    protected String setTitle() {
        return getString(R.string.open);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button) {
            openSession();
        }
    }

    private void openSession() {
        EditText amount = getView().findViewById(R.id.amount);

        // An empty field, or a value Float.valueOf cannot parse, marks the field and stops before
        // the repository is called.
        if (FormUtils.isEmpty(amount.getText().toString())) {
            FormUtils.fieldError(getActivity().getString(R.string.field_required), amount);
            return;
        }

        Float amountFloat ;
        try {
            amountFloat = Float.valueOf(amount.getText().toString());
        } catch (NumberFormatException e) {
            FormUtils.fieldError(getActivity().getString(R.string.wrong_format), amount);
            return;
        }

        // Stays disabled until the repository answers. The dialog is dismissed only after a
        // successful open; a failure enables the button again.
        submitButton.setEnabled(false);

        repository.open(amountFloat, new EntityCallback<PosSession>() {

            @Override
            public void onSuccess(PosSession object) {
                dismiss();
            }

            @Override
            public void onError(String message) {
                // The repository has shown the message; the amount can be sent again.
                submitButton.setEnabled(true);
            }
        });

    }

    /**
     * Must be set before openSession runs, since no repository is created in this class.
     */
    public void setRepository(PosSessionRepository repository) {
        this.repository = repository;
    }
}
