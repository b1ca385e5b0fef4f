/*
 * Lets a user ask for a password reset by email. onCreateView builds the form and prefills the
 * address from an optional "email" argument. send validates the address and starts a
 * RequestPasswordAsyncTask with this fragment as its listener. The task then reports back through
 * the four callbacks: start disables the send button and end enables it again, while success and
 * error each show a toast.
 */
package com.galrolin.caisse.fragment.login;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galrolin.caisse.R;
import com.galrolin.caisse.asyncs.RequestPasswordAsyncTask;
import com.galrolin.caisse.utils.FormUtils;
import com.galrolin.caisse.utils.ui.Fonts;

public class ForgotPasswordFragment extends Fragment implements View.OnClickListener, RequestPasswordAsyncTask.OnRequestPasswordListener {

    private EditText fieldmail;
    private Button btnSend;

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment; input
     * arrives through arguments instead.
     */
    public ForgotPasswordFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password,container,false);

        fieldmail = view.findViewById(R.id.forgot_password_edittext_email);
        btnSend = view.findViewById(R.id.forgot_password_button_send);
        btnSend.setOnClickListener(this);

        Fonts.setHelveticaLight(fieldmail, getActivity().getApplicationContext());


        Bundle extras = getArguments();

        // Arguments are optional: without a bundle or an "email" entry the field stays empty.
        if (extras != null) {
            if (extras.getString("email") != null) {
                fieldmail.setText(extras.getString("email"));
            }
        }




        return  view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgot_password_button_send:
                send();
                break;
        }
    }


    private void send() {
        String email = fieldmail.getText().toString();

        // The checks run in order and stop at the first failure with a toast, so an empty field
        // reports only "required", never "malformed".
        if (FormUtils.isEmpty(email)) {
            toast(getString(R.string.email_required));
            return;
        }

        if (!FormUtils.isEmail(email)) {
            toast(getString(R.string.email_malformed));
            return;
        }

        // Passes the hosting activity as context; results come back through the
        // OnRequestPasswordListener callbacks below, which toggle btnSend and show toasts.
        RequestPasswordAsyncTask requestPassword = new RequestPasswordAsyncTask(email, getActivity(), this);
        requestPassword.execute();
    }

    private void toast(String message){
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPasswordStart() {
        btnSend.setEnabled(false);
    }

    @Override
    public void onRequestPasswordError(String messageError) {
        toast(messageError);
    }

    @Override
    public void onRequestPasswordSuccess() {
        toast(getString(R.string.request_password_has_been_sent));
    }

    @Override
    public void onRequestPasswordEnd() {
        btnSend.setEnabled(true);
    }

}
