/*
 * Profile screen for the signed-in employee: first and last name are editable, the email is shown
 * as plain text, and a button opens ChangePinDialogFragment. Validating requires both names and
 * sends them in a PATCH request. On success the same values are copied into the session employee,
 * which is saved, and profile.name_change is dispatched with the updated employee. Cancel does
 * nothing.
 */
package com.galrolin.caisse.fragment.settings.profile;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrolin.caisse.R;
import com.galrolin.caisse.asyncs.generic.SimpleAsyncTask;
import com.galrolin.caisse.beans.user.ShopEmployee;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.helpers.CrudButtonsHelper;
import com.galrolin.caisse.utils.FormUtils;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.WS.WSResponse;
import com.google.gson.JsonObject;

public class ProfileFragment extends Fragment implements View.OnClickListener, CrudButtonsHelper.OnButtonCrudListener {
    private EditText firstname;
    private EditText lastname;
    private TextView email;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_settings_profile, null, false);
        // The session employee is read here only to fill the form; the response handler fetches it
        // again rather than reusing this copy.
        final ShopEmployee shopEmployee = SessionManager.getShopEmployee(getActivity());
        firstname = view.findViewById(R.id.tv_firstname);
        lastname = view.findViewById(R.id.tv_lastname);
        email = view.findViewById(R.id.tv_email);
        firstname.setText(shopEmployee.getEmployee().getFirstname());
        lastname.setText(shopEmployee.getEmployee().getLastname());
        email.setText(shopEmployee.getEmployee().getEmail());


        view.findViewById(R.id.btn_change_pin).setOnClickListener(this);

        // Instantite crud button features and hide what we don't want.
        CrudButtonsHelper helper = new CrudButtonsHelper(view, this);
        helper.hideAffectToProducts().hideDeleteButton();

        return view;
    }

    /**
     * Only the first and last name go into the request body; the email is not sent.
     */
    private JsonObject bindFromForm() {
        JsonObject params = new JsonObject();
        params.addProperty("firstname", firstname.getText().toString());
        params.addProperty("lastname", lastname.getText().toString());

        return params;
    }

    private void updateProfile() {
        // Returns at the first empty name field, so only one error shows and nothing is sent until
        // both pass.
        if (!FormUtils.checkValue(firstname, getString(R.string.field_required))) {
            return;
        }
        if (!FormUtils.checkValue(lastname, getString(R.string.field_required))) {
            return;
        }

        // Kept final so the response handler stores exactly the values that were sent, not the
        // fields' text, which the user may have changed meanwhile.
        final JsonObject params = bindFromForm();

        SimpleAsyncTask task = new SimpleAsyncTask(getActivity(), "https://admin.pos-vendor.example/api/v2/pos/me", "PATCH", params.toString(), new SimpleAsyncTask.OnResponseListener() {
            @Override
            public void onResponse(WSResponse response) {
                String message;
                if (response.isSuccessfull()) {
                    ShopEmployee shopEmployee = SessionManager.getShopEmployee(getActivity());
                    shopEmployee.getEmployee().setFirstname(params.get("firstname").getAsString());
                    shopEmployee.getEmployee().setLastname(params.get("lastname").getAsString());
                    SessionManager.saveShopEmployee(shopEmployee, getActivity());
                    // Listeners receive the updated employee as the event data.
                    EventBus.getInstance().dispatch("profile.name_change", null, shopEmployee);
                    message = getString(R.string.profile_updated);
                } else {
                    // On failure the session is left unchanged and the raw response content
                    // becomes the toast text.
                    message = response.getContent();
                }

                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
        task.execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_change_pin) {
            ChangePinDialogFragment dialog = new ChangePinDialogFragment();
            dialog.show(getFragmentManager(), "change_pin");
        }
    }

    @Override
    public void onValidate() {
        updateProfile();
    }

    @Override
    public void onCancel() {

    }
}
