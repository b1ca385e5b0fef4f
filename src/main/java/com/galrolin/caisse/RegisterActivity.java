/*
 * Drives owner sign-up, choosing the first screen on creation. It shows the employee registration
 * form by default. It shows the waiting-for-confirmation screen instead when opened from the
 * confirmation-email link, when the saved owner exists but is not enabled, or when the intent's
 * "fragment" extra asks for it. From the link it also runs EmployeesMeAsyncTask with the link's
 * token; on success the owner is saved and shop selection opens. A completed registration swaps in
 * the waiting screen, and when that screen reports "waiting_confirmation_email.detached" on the
 * event bus, shop selection opens.
 */
package com.galrolin.caisse;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.galrolin.caisse.asyncs.EmployeesMeAsyncTask;
import com.galrolin.caisse.beans.user.Employee;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.event.Listener;
import com.galrolin.caisse.fragment.register.RegisterEmployeeFragment;
import com.galrolin.caisse.fragment.register.RegisterUserFragment;
import com.galrolin.caisse.fragment.register.WaitingConfirmationEmailFragment;
import com.galrolin.caisse.helpers.ImageHelper;
import com.galrolin.caisse.utils.SessionManager;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RegisterActivity extends Activity implements
        RegisterUserFragment.onUserCreatedListener<Employee>, EmployeesMeAsyncTask.OnEmployeeMeListener {

    public static final String CONFIRMATION_EMAIL = "CONFIRMATION_EMAIL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Fragment nextFragment = new RegisterEmployeeFragment();
        Uri uri = getIntent().getData();
        // Only an intent whose data URI has the host backFromConfirmationEmail starts the check,
        // using the value of its "token" query parameter.
        if (uri != null && uri.getHost().equals("backFromConfirmationEmail")) {
            new EmployeesMeAsyncTask(this, uri.getQueryParameter("token"), this).execute();
            nextFragment = new WaitingConfirmationEmailFragment();
        }
        // The image loader is set up before any fragment is added, so fragments can load images
        // once they attach.
        ImageLoader.getInstance().init(ImageHelper.getDefaultConfig(this));
        Employee owner = SessionManager.getOwner(this);
        // Since && binds tighter than ||, this reads as (owner present and not enabled) or (extra
        // equals CONFIRMATION_EMAIL); putting the constant first means a missing extra compares as
        // false instead of throwing.
        if (owner != null && !owner.isEnabled()
                || getIntent() != null && CONFIRMATION_EMAIL.equals(getIntent().getStringExtra("fragment"))) {
            nextFragment = new WaitingConfirmationEmailFragment();
        }
        // Only a fresh start adds the chosen fragment; after recreation the fragment manager
        // restores the one that was showing.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, nextFragment)
                    .commit();
        }


        EventBus.getInstance().addOnlyOneListener("waiting_confirmation_email.detached", new Listener() {
            @Override
            public void onEvent(String type, com.galrolin.caisse.event.Error error, Object object) {
                startActivity(new Intent(RegisterActivity.this, ChooseShopActivity.class));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_register, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here but triggers no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onUserCreated(Employee user) {
        // Replacing instead of adding swaps the registration form out of the container for the
        // waiting screen.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, new WaitingConfirmationEmailFragment())
                .commit();
    }

    @Override
    public void onEmployeeMeStart() {
    }

    @Override
    public void onEmployeeMeEnd() {
    }

    @Override
    public void onEmployeeMeSuccess(Employee employee) {
        // The owner is saved before navigating, so later screens can read it from the session.
        SessionManager.saveOwner(employee, getApplicationContext());

        startActivity(new Intent(RegisterActivity.this, ChooseShopActivity.class));
        // Finishing removes this screen from the back stack, so back from shop selection does not
        // return to registration.
        finish();
    }

    @Override
    public void onEmployeeMeError(int codeError) {
    }
}
