/*
 * PIN prompt that checks the typed code against the shop employee stored in SessionManager. It
 * reports the outcome to an OnPinCodeListener set by the caller through setListener.
 * CrudButtonsHelper routes the dialog's buttons to onValidate and onCancel, with the delete and
 * affect-to-products buttons hidden.
 */
package com.galrolin.caisse.fragment.login;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.user.ShopEmployee;
import com.galrolin.caisse.helpers.CrudButtonsHelper;
import com.galrolin.caisse.utils.FormUtils;
import com.galrolin.caisse.utils.SessionManager;

public class PinDialogFragment extends DialogFragment implements CrudButtonsHelper.OnButtonCrudListener {

    private OnPinCodeListener listener;
    private EditText pin;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so inflation does not apply the layout params of the dialog
        // layout's root view.
        View view = inflater.inflate(R.layout.dialog_pin, null, false);
        new CrudButtonsHelper(view, this)
                .hideAffectToProducts()
                .hideDeleteButton();

        pin = view.findViewById(R.id.pin);

        return view;
    }



    @Override
    public void onValidate() {
        ShopEmployee employee = SessionManager.getShopEmployee(getActivity());
        String pinCode = pin.getText().toString();
        // An empty code keeps the dialog open and flags the field instead of counting as a failed
        // attempt.
        if (FormUtils.isEmpty(pinCode)) {
            FormUtils.fieldError(getString(R.string.field_required), pin);
            return;
        }

        // Without a listener, the dialog closes with no comparison and no callback.
        if (listener == null) {
            dismiss();
            return;
        }
        // A missing shop employee in the session counts as a wrong PIN. The comparison is an exact
        // string match, so "0123" does not match "123".
        if (employee == null || !employee.getPin().equals(pinCode)) {
            listener.onPinCodeFail();
        } else {
            listener.onPinCodeValid();
        }

        // The dialog closes after either outcome, so a retry needs a new dialog.
        dismiss();
    }

    @Override
    public void onCancel() {
        dismiss();
    }


    public void setListener(final OnPinCodeListener listener) {
        this.listener = listener;
    }

    public interface OnPinCodeListener {
        void onPinCodeValid();
        void onPinCodeFail();
    }
}
