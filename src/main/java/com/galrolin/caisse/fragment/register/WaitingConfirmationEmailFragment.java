/*
 * Screen shown while a newly registered owner's e-mail address waits for confirmation, with one
 * button to check the confirmation and one to send the mail again. Both requests use the access
 * token of the owner stored by SessionManager, so an owner must have been saved before, as
 * RegisterEmployeeFragment does. A successful check stores the returned employee and opens
 * ChooseShopActivity, or dispatches an event when the fragment no longer has an activity. Failures
 * only show a toast.
 */
package com.galrolin.caisse.fragment.register;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galrolin.caisse.ChooseShopActivity;
import com.galrolin.caisse.R;
import com.galrolin.caisse.asyncs.EmployeesMeAsyncTask;
import com.galrolin.caisse.asyncs.generic.SimpleAsyncTask;
import com.galrolin.caisse.beans.user.Employee;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.WS.WSResponse;

public class WaitingConfirmationEmailFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept from onAttach so the callbacks can read the session and show toasts without calling
     * getActivity.
     */
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View res = inflater.inflate(R.layout.fragment_wating_confirmation_email, null, false);
        res.findViewById(R.id.resend_confirmation_email).setOnClickListener(this);
        res.findViewById(R.id.check_confirmation_email).setOnClickListener(this);
        return res;
    }

    private void checkConfirmationEmail(){
        // A fragment that is not added sends no request.
        if(!isAdded()){
            return;
        }


        EmployeesMeAsyncTask employeesMeAsyncTask = new EmployeesMeAsyncTask(context, SessionManager.getOwner(context).getAccessToken(), new EmployeesMeAsyncTask.OnEmployeeMeListener() {
            @Override
            public void onEmployeeMeSuccess(Employee user) {
                // The confirmed owner replaces the stored, not yet enabled one.
                SessionManager.saveOwner(user, context);
                // The request can finish after the fragment has left its activity; the
                // "waiting_confirmation_email.detached" event is then sent instead of starting the
                // next screen, and any exception from that dispatch is ignored.
                if(getActivity() == null){
                    try {
                        EventBus.getInstance().dispatch("waiting_confirmation_email.detached");
                    } catch (Exception ex){

                    }
                } else {
                    startActivity(new Intent(getActivity(), ChooseShopActivity.class));
                }
            }

            @Override
            public void onEmployeeMeError(int errorCode) {
                // Error code 6: the e-mail address is not confirmed yet
                if(errorCode == EmployeesMeAsyncTask.ERROR_EMAIL_NOT_CONFIRMED){
                    Toast.makeText(context, R.string.your_email_is_not_confirmed, Toast.LENGTH_LONG).show();
                } else {
                    // Any other error code gets the generic error message.
                    Toast.makeText(context, R.string.error_happen, Toast.LENGTH_LONG).show();
                }
            }

            // No progress is shown while the check runs.
            @Override
            public void onEmployeeMeEnd() {

            }

            @Override
            public void onEmployeeMeStart() {

            }
        });
        employeesMeAsyncTask.execute();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.check_confirmation_email:
                checkConfirmationEmail();
                break;
            case R.id.resend_confirmation_email:
                resendConfirmationEmail();
                break;
        }
    }

    private void resendConfirmationEmail() {
        // The owner's token is read at click time and passed to the task through setCustomToken.
        String token = SessionManager.getOwner(context).getAccessToken();
        SimpleAsyncTask task = new SimpleAsyncTask(getActivity(), "https://admin.vendor.example/services/employees/confirm-token/resend?inapp=android", "POST", new SimpleAsyncTask.OnResponseListener() {
            @Override
            public void onResponse(WSResponse response) {
                String message;
                if(response.isSuccessfull()){
                    message = context.getString(R.string.email_has_been_send_to_confirm_your_address);
                } else {
                    // A failed request shows the server's response content, falling back to a
                    // fixed message when there is none.
                    message = response.getContent();
                    if(message == null){
                        message = "Un problème est survenu";
                    }
                }
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }).setCustomToken(token);
        task.execute();
    }
}
