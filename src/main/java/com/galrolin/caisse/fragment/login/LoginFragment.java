/*
 * Owner login screen that collects an email and password and validates them locally. It then runs
 * a LoginOwnerAsyncTask whose callbacks lock the button, report errors, and on success store the
 * owner in SessionManager and open ChooseShopActivity. Navigation to registration and password
 * recovery goes to the host activity through OnLoginFragmentActionListener, captured in
 * onAttach(Activity). onAttach(Context) keeps the context used for toasts and for the task. Both
 * attach callbacks must have run before clicks are handled, because onClick and doLogin use these
 * fields directly.
 */
package com.galrolin.caisse.fragment.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galrolin.caisse.ChooseShopActivity;
import com.galrolin.caisse.R;
import com.galrolin.caisse.asyncs.LoginOwnerAsyncTask;
import com.galrolin.caisse.beans.user.Employee;
import com.galrolin.caisse.utils.FormUtils;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.ui.Fonts;

public class LoginFragment extends Fragment implements View.OnClickListener, LoginOwnerAsyncTask.OnLoginOwnerListener {
    private EditText fieldEmail;
    private Button btnLogin;
    private EditText fieldPassword;

    /**
     * Host activity, cast in onAttach(Activity); it receives the register and forgotten-password
     * navigation requests.
     */
    private OnLoginFragmentActionListener listener;
    /**
     * Context stored in onAttach(Context); toast does nothing while it is null.
     */
    private Context context;


    public LoginFragment() { }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        this.fieldEmail = view.findViewById(R.id.login_edittext_email);
        this.fieldPassword = view.findViewById(R.id.login_edittext_password);
        this.btnLogin = view.findViewById(R.id.login_button_login);
        this.btnLogin.setOnClickListener(this);
        View btnRegister = view.findViewById(R.id.login_textview_register);
        btnRegister.setOnClickListener(this);


        fontThemAll();


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Validates in order: email present, email well formed, password present. The first failure
     * shows its message and returns false, so each attempt shows at most one toast.
     */
    private Boolean checkCredentials () {
        String email = fieldEmail.getText().toString();

        if (FormUtils.isEmpty(email)) {
            toast(getString(R.string.email_required));
            return false;
        }

        if (!FormUtils.isEmail(email)) {
            toast(getString(R.string.email_malformed));
            return false;
        }

        if (FormUtils.isEmpty(fieldPassword.getText().toString())) {
            toast(getString(R.string.password_required));
            return false;
        }

        return true;
    }

    private void toast(String message){
        // A null message, such as an error without text, is shown as the literal text "null"
        // rather than skipped.
        if (context != null) Toast.makeText(context, message == null ? "null" : message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Applies the Helvetica Neue Light asset to the five views listed by id, passing the activity
     * along; it is called after inflation in onCreateView.
     */
    public void fontThemAll() {
        Integer[] fontIds = new Integer[] {
                R.id.login_edittext_email,
                R.id.login_edittext_password,
                R.id.login_button_login,
                R.id.login_textview_email,
                R.id.login_textview_password
        };

        Fonts.fontThemAll(fontIds, "font/HelveticaNeue_Light.ttf", getActivity());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_button_login:
                doLogin();
                break;
            case R.id.login_textview_forgotpassword:
                forgotPassword();
                Log.i("CLICK", "click forgot password");
                break;
            // Registration is delegated to the host activity, so listener must have been set in
            // onAttach.
            case R.id.login_textview_register:
                listener.onRegisterLinkClicked();
                break;
        }
    }

    /**
     * Forwards the current email text, possibly empty, so the host can prefill the recovery form.
     */
    private void forgotPassword() {
        String email = fieldEmail.getText().toString();
        listener.onPasswordForgotten(email);
    }

    private void doLogin() {
        if (checkCredentials()) {
            LoginOwnerAsyncTask loginAsyncTask = new LoginOwnerAsyncTask(fieldEmail.getText().toString(), fieldPassword.getText().toString(), context, this);
            loginAsyncTask.execute();
        }
    }

    /**
     * Returns null before onCreateView has bound the field; otherwise it returns the current text,
     * which may be empty.
     */
    public String getEmail() {
        if (fieldEmail == null) return null;
        Log.i("EMAIL", "value "+fieldEmail.getText().toString());
        return fieldEmail.getText().toString();
    }



    /**
     * Disables the button and appends " ..." to its label. onLoginEnd restores the label from the
     * string resource rather than trimming the suffix, so the dots do not accumulate across
     * attempts once end has run.
     */
    @Override
    public void onLoginStart() {
        btnLogin.setEnabled(false);
        String text = btnLogin.getText().toString();
        btnLogin.setText(text+" ...");
    }

    @Override
    public void onLoginSuccess(Employee employee) {
        // The session is written before ChooseShopActivity starts so the next screen can read the
        // owner; the current activity is not finished here.
        SessionManager.saveOwner(employee, context);

        Log.i("OAUTH", "Saving user with access token");

        Intent intent = new Intent(getActivity(), ChooseShopActivity.class);
        startActivity(intent);

    }

    @Override
    public void onLoginError(String messageError) {
        toast(messageError);
    }

    @Override
    public void onLoginEnd() {
        btnLogin.setEnabled(true);
        btnLogin.setText(getString(R.string.login_button_text));
    }


    /*
        INTERFACE HERO FRAGMENT WITH ACTIVITY
     */
    public interface OnLoginFragmentActionListener {
        void onRegisterLinkClicked();
        void onPasswordForgotten(String email);
    }

    /**
     * The host activity must implement OnLoginFragmentActionListener, otherwise this cast throws
     * ClassCastException when the fragment attaches.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (OnLoginFragmentActionListener) activity;
    }

}
