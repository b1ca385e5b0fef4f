package com.galrolin.caisse.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Base of the app's dialogs: subclasses give their layout and their title. Shown as a dialog, the
 * title goes on the dialog; added to a container as a plain fragment, only the layout shows.
 */
public abstract class CustomDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        if (getDialog() != null) {
            getDialog().setTitle(setTitle());
        }
        return view;
    }

    /**
     * Each click on toggle shows or masks the text of field.
     */
    protected void togglePassword(View toggle, final EditText field) {
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null transformation means the text is visible.
                boolean isPasswordModeOn = field.getTransformationMethod() == null;
                field.setTransformationMethod(isPasswordModeOn ? new PasswordTransformationMethod() : null);
            }
        });
    }

    /**
     * @return the layout resource id inflated as this dialog's content
     */
    protected abstract int getLayoutId();

    /**
     * @return the dialog's title
     */
    protected abstract String setTitle();
}
