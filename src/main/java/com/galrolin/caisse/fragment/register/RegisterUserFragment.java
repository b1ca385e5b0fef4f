/*
 * Base registration form: collects first name, last name, e-mail and password, checks them, then
 * sends them through RegisterUserAsyncTask to the URL a subclass provides. A click on next runs
 * checkFields, and register only when every check passes. The task then reports through the
 * onRegisterUser callbacks: the start callback disables the button and shows a progress dialog,
 * and the end callback undoes both. Subclasses choose the result class, the URL, whether the terms
 * checkbox is shown and whether the device is sent, and handle success. The host activity must
 * implement onUserCreatedListener.
 */
package com.galrolin.caisse.fragment.register;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrolin.caisse.R;
import com.galrolin.caisse.asyncs.RegisterUserAsyncTask;
import com.galrolin.caisse.beans.business.Device;
import com.galrolin.caisse.beans.user.Employee;
import com.galrolin.caisse.utils.DeviceUtils;
import com.galrolin.caisse.utils.FormUtils;
import com.galrolin.caisse.utils.ui.Fonts;

import java.util.HashMap;
import java.util.Map;

public abstract class RegisterUserFragment<T> extends Fragment implements View.OnClickListener, RegisterUserAsyncTask.OnRegisterUserListener<T>{


    /**
     * The host activity, set in onAttach; subclasses call it once registration succeeds.
     */
    protected onUserCreatedListener<T> listener;
    protected ImageView next;
    protected EditText email, firstname, lastname, password;
    protected TextView titleBanner;
    protected ProgressDialog progressDialog;
    protected CheckBox cgu;
    protected Class<T> clazz;
    /**
     * Each entry is added to the task as a parameter in register; it is empty unless a subclass
     * fills it, for example in beforeRegister.
     */
    protected Map<String, String> additionalParameters = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View res = inflater.inflate(R.layout.fragment_register, null, false);
        next = res.findViewById(R.id.register_button_next);
        next.setOnClickListener(this);
        titleBanner = res.findViewById(R.id.textview_banner_create_account);
        Fonts.setHelveticaLight(titleBanner, getActivity());
        email = res.findViewById(R.id.register_edittext_email);
        firstname = res.findViewById(R.id.register_edittext_firstname);
        lastname = res.findViewById(R.id.register_edittext_lastname);
        password = res.findViewById(R.id.register_edittext_password);
        // The terms block is hidden when a subclass does not ask for it, and checkFields then
        // skips the checkbox too.
        res.findViewById(R.id.container_cgu).setVisibility(displayCgu() ? View.VISIBLE : View.GONE);

        TextView cguLabel = res.findViewById(R.id.cgu_link);
        // LinkMovementMethod makes the link in the label clickable; without it the HTML anchor
        // would only be styled text.
        cguLabel.setMovementMethod(LinkMovementMethod.getInstance());
        cguLabel.setText(Html.fromHtml("J'accepte les <a href=\"https://vendor.example/conditions-generales-de-vente-et-dutilisation\">CGU/CGV</a>"));
        cguLabel.setLinkTextColor(Color.WHITE);
        cgu = res.findViewById(R.id.cgu);

        progressDialog = new ProgressDialog(getActivity());

        res.findViewById(R.id.show_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null transformation means the password is currently shown in clear, so each
                // click switches between masked and clear.
                boolean isPasswordModeOn = password.getTransformationMethod() == null;
                password.setTransformationMethod(isPasswordModeOn ? new PasswordTransformationMethod(): null);
            }
        });

        return res;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.register_button_next:
                if(checkFields()){
                    register();
                }
                break;
        }
    }

    protected void setTitleBanner(String titleBannerString) {
        this.titleBanner.setText(titleBannerString);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Unchecked cast: a host that does not implement the interface fails here with a
        // ClassCastException, and T itself cannot be checked at runtime.
        this.listener = (onUserCreatedListener<T>)activity;
    }

    private void register(){
        // The hook runs before the body is built and before additionalParameters are copied, so a
        // subclass can still add parameters there.
        beforeRegister();
        // The request body is always an Employee whatever T is; getUserClass is passed to the task
        // next to it.
        Employee employee = new Employee();
        employee.setLastname(lastname.getText().toString());
        employee.setFirstname(firstname.getText().toString());
        employee.setPlainPassword(password.getText().toString());
        employee.setEmail(email.getText().toString());
        if(setInitDevice()){
            // The device is described from the hardware, and the push identifier from DeviceUtils
            // is attached before it goes into the body.
            Device device = DeviceUtils.fromHardware();
            DeviceUtils deviceUtils = new DeviceUtils(getActivity());
            device.setPushIdentifier(deviceUtils.getRegid());
            employee.setInitDevice(device);
        }
        RegisterUserAsyncTask<T> registerUserAsyncTask = new RegisterUserAsyncTask<>(getActivity(), getUserClass(), employee, provideUrl(), this);
        if(!additionalParameters.isEmpty()){
            for (String key : additionalParameters.keySet()) {
                registerUserAsyncTask.addParam(key, additionalParameters.get(key));
            }
        }
        registerUserAsyncTask.execute();
    }

    private boolean checkFields(){
        // Checks run in form order and stop at the first failure, so only one field error is shown
        // at a time.
        if(FormUtils.isEmpty(firstname.getText().toString())){
            FormUtils.fieldError(getString(R.string.firstname_required), firstname);
            return false;
        }
        if(FormUtils.isEmpty(lastname.getText().toString())){
            FormUtils.fieldError(getString(R.string.lastname_required), lastname);
            return false;
        }

        String emailValue = email.getText().toString();
        if(FormUtils.isEmpty(emailValue)){
            FormUtils.fieldError(getString(R.string.email_required), email);
            return false;
        } else if(!FormUtils.isEmail(emailValue)){
            FormUtils.fieldError(getString(R.string.email_malformed), email);
            return false;
        }

        String passwordValue = password.getText().toString();
        if(FormUtils.isEmpty(passwordValue)){
            FormUtils.fieldError(getString(R.string.password_required), password);
            return false;
        }

        // A numeric password field holds a 4-digit PIN code
        if(password.getInputType() == InputType.TYPE_CLASS_NUMBER && passwordValue.length() != 4){
            // For example, "123" or "12345" is refused and "1234" is accepted.
            FormUtils.fieldError(getString(R.string.pin_code_4_digit), password);
            return false;
        }

        // The checkbox is only required when displayCgu is true, matching its visibility set in
        // onCreateView.
        if(displayCgu() && !this.cgu.isChecked()){
            Toast.makeText(getActivity(), R.string.accept_cgu, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Implemented by the host activity, which receives the created user from the subclass's
     * success handler.
     */
    public interface onUserCreatedListener<T>{
        void onUserCreated(T user);
    }

    @Override
    public void onRegisterUserStart() {
        // Disabling next until onRegisterUserEnd keeps a second click from sending a duplicate
        // registration.
        next.setEnabled(false);
        // Not cancelable, so the dialog stays up until onRegisterUserEnd dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.register_loading));
        progressDialog.show();
    }

    @Override
    public void onRegisterUserError(String message) {
        // Errors are only logged and shown; the button comes back through onRegisterUserEnd.
        Log.i("EMP_ERR", message);
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRegisterUserEnd() {
        next.setEnabled(true);
        // Dismisses only a dialog that is showing.
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Empty hook, called at the start of register.
     */
    protected void beforeRegister() {

    }


    protected abstract boolean displayCgu();
    protected abstract boolean setInitDevice();
    protected abstract Class<T> getUserClass();
    protected abstract String provideUrl();

    @Override
    public abstract void onRegisterUserSuccess(T user);
}
