/*
 * Dialog that asks the shop owner's password before a shop logout. Validate, or Done on the
 * keyboard, logs in again with the session owner's email and the typed password. Success is
 * reported to the listener, and failure marks the password field. A forgot-password link sends a
 * reset email to the same owner address.
 */
package com.galrolin.caisse.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrolin.caisse.R;
import com.galrolin.caisse.asyncs.LoginOwnerAsyncTask;
import com.galrolin.caisse.asyncs.RequestPasswordAsyncTask;
import com.galrolin.caisse.beans.user.Employee;
import com.galrolin.caisse.fragment.CustomDialogFragment;
import com.galrolin.caisse.utils.FormUtils;
import com.galrolin.caisse.utils.SessionManager;

public class ShopDisconnectionDialogFragment extends CustomDialogFragment implements View.OnClickListener {
    /**
     * Must be set with setListener before a password check succeeds, since success calls it
     * without a null check.
     */
    private OnPasswordOwnerSubmitListener listener;
    private EditText password;
    private TextView forgotPasswordButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

         view.findViewById(R.id.btn_admin_validate).setOnClickListener(this);
         view.findViewById(R.id.btn_admin_cancel).setOnClickListener(this);

        password = view.findViewById(R.id.password);
        // The field is cleared each time the view is created, so no earlier input is left in it.
        password.setText("");
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Done on the keyboard runs the same check as the validate button. Other editor
                // actions are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkOwnerPassword();
                    return true;
                }
                return false;
            }
        });

        forgotPasswordButton = view.findViewById(R.id.password_forgotten);
        forgotPasswordButton.setOnClickListener(this);
        return view;
    }

    @Override
    protected String setTitle() {
        return getString(R.string.logout);
    }

    public void setListener(OnPasswordOwnerSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_forgotten:
                passwordForgotten();
                break;
            case R.id.btn_admin_cancel:
                dismiss();
                break;
            case R.id.btn_admin_validate:
                checkOwnerPassword();
        }
    }

    /**
     * Sends a password-reset request for the owner stored in the session. The link is disabled
     * between the task's start and end callbacks, so it cannot be triggered again while the
     * request runs.
     */
    private void passwordForgotten() {
        Employee employee = SessionManager.getOwner(getActivity());
        String email = employee.getEmail();

        RequestPasswordAsyncTask asyncTask = new RequestPasswordAsyncTask(email, getActivity(), new RequestPasswordAsyncTask.OnRequestPasswordListener() {
            @Override
            public void onRequestPasswordStart() {
                forgotPasswordButton.setEnabled(false);
            }

            @Override
            public void onRequestPasswordError(String msg) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestPasswordSuccess() {
                String message = "Un email pour changer votre mot de passe vous a été envoyé";
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestPasswordEnd() {
                forgotPasswordButton.setEnabled(true);
            }
        });

        asyncTask.execute();
    }

    /**
     * Checks the typed password by logging in with the session owner's email. The dialog does not
     * dismiss itself on success; that is left to the listener.
     */
    private void checkOwnerPassword() {
        Employee employee = SessionManager.getOwner(getActivity());
        String email = employee.getEmail();

        LoginOwnerAsyncTask ownerAsyncTask =
            new LoginOwnerAsyncTask(email, password.getText().toString(), getActivity(), new LoginOwnerAsyncTask.OnLoginOwnerListener() {
                // No progress is shown while the login runs.
                @Override
                public void onLoginStart() {

                }

                @Override
                public void onLoginSuccess(Employee employee) {
                    listener.onPasswordOwnerSuccess();
                }

                @Override
                public void onLoginEnd() {

                }

                @Override
                public void onLoginError(String msg) {
                    // Every login error is shown as an incorrect password, whatever message the
                    // task gives.
                    FormUtils.fieldError(getString(R.string.password_incorrect), password);
                }
            });

        ownerAsyncTask.execute();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_logout_shop;
    }


    /**
     * Implemented by the caller to continue the shop logout once the owner's password has been
     * accepted.
     */
    public interface OnPasswordOwnerSubmitListener{
        void onPasswordOwnerSuccess();
    }
}
