/*
 * Dialog that changes the signed-in employee's PIN. submit first checks the typed old PIN against
 * the copy held by SessionManager, then requires a new four-character numeric PIN. Both values are
 * then sent to the web service in a PUT request. When the server accepts, the session copy of the
 * employee gets the new PIN, so later local checks use it. For every response a toast is shown and
 * the dialog closes.
 */
package com.galrolin.caisse.fragment.settings.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.galrolin.caisse.R;
import com.galrolin.caisse.asyncs.generic.SimpleAsyncTask;
import com.galrolin.caisse.beans.user.ShopEmployee;
import com.galrolin.caisse.fragment.CustomDialogFragment;
import com.galrolin.caisse.helpers.CrudButtonsHelper;
import com.galrolin.caisse.utils.FormUtils;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.WS.WSResponse;
import com.google.gson.JsonObject;

public class ChangePinDialogFragment extends CustomDialogFragment implements CrudButtonsHelper.OnButtonCrudListener {
    private EditText newPin;
    private EditText oldPin;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Instantite crud button features and hide what we don't want.
        CrudButtonsHelper helper = new CrudButtonsHelper(view, this);
        // Only the validate and cancel actions stay visible; they route to onValidate and
        // onCancel.
        helper.hideAffectToProducts().hideDeleteButton();

        newPin = view.findViewById(R.id.new_pin);
        oldPin = view.findViewById(R.id.old_pin);

        // bind show-hide password functionality
        togglePassword(view.findViewById(R.id.show_password_old), oldPin);
        togglePassword(view.findViewById(R.id.show_password_new), newPin);

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_change_pin;
    }

    @Override
    protected String setTitle() {
        return getString(R.string.change_pin);
    }

    @Override
    public void onValidate() {
        submit();
    }

    private void submit() {
        final ShopEmployee shopEmployee = SessionManager.getShopEmployee(getActivity());

        String oldPinValue;
        final String newPinValue;

        oldPinValue = oldPin.getText().toString();
        // Each check returns at the first failing field, so only one error is shown at a time.
        if (!FormUtils.checkValue(oldPin, getString(R.string.field_required))) {
            return;
        }

        // The old PIN is checked locally against the session employee, before any network call. A
        // mismatch marks the field with an error and sends nothing.
        if (!oldPinValue.equals(shopEmployee.getPin())) {
            FormUtils.fieldError(getString(R.string.wrong_pin_code), oldPin);
            return;
        }

        if (!FormUtils.checkValue(newPin, getString(R.string.field_required))) {
            return;
        }

        newPinValue = newPin.getText().toString();

        // For example "0427" passes both checks, "427" fails the length check and "12a4" fails the
        // parse in Integer.valueOf. The parsed number is discarded; only whether parsing succeeds
        // matters.
        if (newPinValue.length() != 4) {
            FormUtils.fieldError(getString(R.string.pin_code_4_digit), newPin);
            return;
        } else {
            try {
                Integer.valueOf(newPinValue);
            } catch (NumberFormatException e) {
                FormUtils.fieldError(getString(R.string.pin_should_numeric), newPin);
                return;
            }
        }

        JsonObject params = new JsonObject();
        params.addProperty("oldPin", oldPinValue);
        params.addProperty("newPin", newPinValue);
        // The confirmation property is sent with the same value as newPin, since the form has no
        // separate confirmation input.
        params.addProperty("pinConfirmation", newPinValue);

        SimpleAsyncTask task = new SimpleAsyncTask(getActivity(), "https://admin.pos-vendor.example/api/v2/pos/me/pin", "PUT", params.toString(), new SimpleAsyncTask.OnResponseListener() {
            @Override
            public void onResponse(WSResponse response) {
                String message;
                if (response.isSuccessfull()) {
                    message = getString(R.string.pin_code_changed);
                    // The local copy changes only on success, so a rejected change keeps the old
                    // PIN valid for the next local check.
                    shopEmployee.setPin(newPinValue);
                    SessionManager.saveShopEmployee(shopEmployee, getActivity());
                } else {
                    // On failure the raw response content becomes the toast text.
                    message = response.getContent();
                }

                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                // The dialog is dismissed whether or not the server accepted the change.
                dismiss();
            }
        });
        task.execute();

    }

    @Override
    public void onCancel() {
        dismiss();
    }
}
