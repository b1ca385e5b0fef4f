/*
 * Dialog in which the logged-in employee changes their password. The form is checked locally
 * first. A PUT request then sends the old and new values with the owner's access token, and the
 * response handler either dismisses the dialog or reports the error. An error code of 1 is shown
 * on the old-password field, and other failures are shown as a toast.
 */
package com.galrolin.caisse.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.galrolin.caisse.R;
import com.galrolin.caisse.asyncs.generic.SimpleAsyncTask;
import com.galrolin.caisse.fragment.CustomDialogFragment;
import com.galrolin.caisse.helpers.CrudButtonsHelper;
import com.galrolin.caisse.utils.FormUtils;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.WS.WSResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ChangePasswordDialogFragment extends CustomDialogFragment implements CrudButtonsHelper.OnButtonCrudListener {

    private EditText oldPass, newPass;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        oldPass = view.findViewById(R.id.old_pwd);
        newPass = view.findViewById(R.id.new_pwd);
        togglePassword(view.findViewById(R.id.show_password_old), oldPass);
        togglePassword(view.findViewById(R.id.show_password_new), newPass);

        // This fragment is passed as the listener, so the helper's validate and cancel buttons
        // reach onValidate and onCancel. Only the delete button is hidden.
        new CrudButtonsHelper(view, this).hideDeleteButton();

        return view;
    }

    @Override
    protected String setTitle() {
        return getString(R.string.changer_pwd);
    }

    @Override
    public void onValidate() {
        // Nothing is sent while a field is empty, and isValid has already marked the field.
        if (!isValid()) {
            return;
        }

        // The request body is a JSON object, for example {"old":"a","new":"b"} when "a" and "b"
        // are typed.
        JsonObject object = new JsonObject();
        object.addProperty("old", oldPass.getText().toString());
        object.addProperty("new", newPass.getText().toString());

        SimpleAsyncTask asyncTask = new SimpleAsyncTask(getActivity(), "https://admin.pos-vendor.example/services/employees/me/password", "PUT", object.toString(), new SimpleAsyncTask.OnResponseListener() {
            @Override
            public void onResponse(WSResponse wsResponse) {
                // A failure with no body, e.g. the server could not be reached.
                if (!wsResponse.isSuccessfull() && wsResponse.getContent() == null) {
                    Toast.makeText(getActivity(), R.string.error_happen, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!wsResponse.isSuccessfull()) {
                    handleBadResponse(wsResponse);
                    return;
                }

                dismiss();
                Toast.makeText(getActivity(), R.string.pwd_has_been_changed, Toast.LENGTH_LONG).show();
            }
        });

        // The request is authorised with the owner's access token from the session rather than a
        // default token.
        asyncTask.setCustomToken(SessionManager.getOwner(getActivity()).getAccessToken())
        .execute();
    }

    /**
     * Turns a failed response that has a body into user feedback, either as a field error or as a
     * toast.
     */
    private void handleBadResponse(WSResponse wsResponse) {
        // The error body is read as a JSON object; a body that is not one (empty, plain text, an
        // error page) holds no error code.
        JsonObject object = new JsonObject();
        try {
            object = new JsonParser().parse(wsResponse.getContent()).getAsJsonObject();
        } catch (RuntimeException notAJsonObject) {
            // toasted below
        }
        // An "error" value of 1 is shown as an incorrect old password on that field; any other
        // failure (such as {"error":"Invalid token"}) shows the raw response body in a toast.
        if (object.has("error") && object.get("error").isJsonPrimitive() && "1".equals(object.get("error").getAsString())) {
            FormUtils.fieldError(getString(R.string.old_pws_incorrect), oldPass);
            return;
        }

        // Any other failure, including a body that is not JSON, is shown verbatim.
        Toast.makeText(getActivity(), wsResponse.getContent(), Toast.LENGTH_SHORT).show();
    }


    /**
     * Checks the old password first and stops at the first empty field. If both fields are empty,
     * only the old-password field is marked.
     */
    private boolean isValid() {
        if (FormUtils.isEmpty(oldPass.getText().toString())) {
            FormUtils.fieldError(getString(R.string.field_required), oldPass);
            return false;
        }

        if (FormUtils.isEmpty(newPass.getText().toString())) {
            FormUtils.fieldError(getString(R.string.field_required), newPass);
            return false;
        }

        return true;
    }

    @Override
    public void onCancel() {
        dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_change_pwd;
    }
}
