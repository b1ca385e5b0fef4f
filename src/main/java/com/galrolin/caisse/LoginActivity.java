/*
 * Entry screen for signing in; it picks the fragment to show from the intent action:
 * forgot-password, my-account, or login for any other action. A reset link that carries a token
 * also starts EmployeesMeAsyncTask, whose callbacks land here. On success the employee is saved as
 * owner and ChooseShopActivity opens; on failure a toast names the error. The login fragment
 * reports forgotten-password and register clicks through its listener interface: the first swaps
 * in a ForgotPasswordFragment on the back stack, and the second opens RegisterActivity.
 */
package com.galrolin.caisse;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.galrolin.caisse.asyncs.EmployeesMeAsyncTask;
import com.galrolin.caisse.beans.user.Employee;
import com.galrolin.caisse.fragment.login.ForgotPasswordFragment;
import com.galrolin.caisse.fragment.login.LoginFragment;
import com.galrolin.caisse.fragment.login.MyAccountFragment;
import com.galrolin.caisse.utils.SessionManager;

public class LoginActivity extends Activity implements LoginFragment.OnLoginFragmentActionListener,
        EmployeesMeAsyncTask.OnEmployeeMeListener {

    /** Actions - to decide which fragment to display */
    public final static String ACTION_LOGIN = "ACTION_LOGIN";
    public final static String ACTION_FORGOT_PASS = "ACTION_FORGOT_PASS";
    public final static String ACTION_MY_ACCOUNT = "ACTION_MY_ACCOUNT";

    /**
     * Set only when the login fragment is chosen in onCreate, and read again from the container in
     * forgotPassword.
     */
    private LoginFragment loginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Keeps the soft keyboard closed when the window opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Uri data = this.getIntent().getData();

        // Back from a password reset: load the employee with the given token
        if (data != null && "backFromResetPassword".equals(data.getHost()) && data.getQueryParameter("token") != null)
            new EmployeesMeAsyncTask(this, data.getQueryParameter("token"), this).execute();

        // The action is checked separately from the reset link, so a reset intent also shows the
        // login fragment while the task runs.
        String action = this.getIntent().getAction();
        Fragment fragmentToDisplay = null;
        // Display Forget password
        if(ACTION_FORGOT_PASS.equals(action)) {
            fragmentToDisplay = new ForgotPasswordFragment();
        }
        // Display My Account
        else if (ACTION_MY_ACCOUNT.equals(action)) {
            fragmentToDisplay = new MyAccountFragment();
        }
        else {
            // Display Login, for any other action too (launcher, reset link, ACTION_LOGIN)
            fragmentToDisplay = loginFragment = new LoginFragment();
        }

        // Only on first creation; after a restore the fragment manager re-adds the previous
        // fragment itself.
        if (savedInstanceState == null && fragmentToDisplay != null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, fragmentToDisplay)
                    .commit();
        }
    }

    @Override
    public void onPasswordForgotten(String email) {
        // The entered email reaches the new fragment under the "email" argument key. The
        // replacement goes on the back stack, so back returns to the login form.
        Bundle args = new Bundle();
        args.putString("email", email);
        ForgotPasswordFragment newPasswordFragment = new ForgotPasswordFragment();
        newPasswordFragment.setArguments(args);
        // Display new Fragment
        getFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                .replace(R.id.container, newPasswordFragment)
                .addToBackStack("forgot")
                .commit();
    }

    @Override
    public void onRegisterLinkClicked() {
        Intent inscriptionBackshop = new Intent(this, RegisterActivity.class);
        startActivity(inscriptionBackshop);
    }

    /**
     * Takes a View so it can serve as an onClick handler. The link is in the login fragment, so
     * the container holds it (also the one restored after a recreation).
     */
    public void forgotPassword(View view) {
        loginFragment = (LoginFragment) getFragmentManager().findFragmentById(R.id.container);
        onPasswordForgotten(loginFragment.getEmail());
    }

    /**
     * The login screen is not finished, so it stays under the shop chooser.
     */
    @Override
    public void onEmployeeMeSuccess(Employee employee) {
        // Save employee
        SessionManager.saveOwner(employee, this);
        // Redirect to the page to choose the shop
        Intent chooseShopActivity = new Intent(this, ChooseShopActivity.class);
        startActivity(chooseShopActivity);
    }

    @Override
    public void onEmployeeMeError(int error) {
        // Show error
        switch (error) {
            // Each known error code gets its own message; any other code falls to the generic
            // problem message.
            case EmployeesMeAsyncTask.ERROR_RELOGIN:
                Toast.makeText(this, getString(R.string.pbm_occur_plz_relogin), Toast.LENGTH_LONG).show();
                break;
            case EmployeesMeAsyncTask.ERROR_NO_INTERNET:
                Toast.makeText(this, getString(R.string.check_internet), Toast.LENGTH_LONG).show();
                break;
            case EmployeesMeAsyncTask.ERROR_EMAIL_NOT_CONFIRMED:
                Toast.makeText(this, getString(R.string.email_not_confirmed), Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(this, getString(R.string.problem_occur), Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * No progress display is tied to the task's start or end.
     */
    @Override
    public void onEmployeeMeStart() { }

    @Override
    public void onEmployeeMeEnd() { }
}
