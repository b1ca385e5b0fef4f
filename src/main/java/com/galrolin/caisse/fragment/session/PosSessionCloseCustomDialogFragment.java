/*
 * Shows a confirmation dialog for closing the point-of-sale session, with CustomDialogFragment
 * taking its layout from getLayoutId and its title from setTitle. Cancel dismisses the dialog, and
 * validate hands off to the listener given to setListener. The caller switches the validate button
 * with disableValidateButton and enableValidateButton while its own work runs, which only works
 * once onCreateView has created the view.
 */
package com.galrolin.caisse.fragment.session;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.fragment.CustomDialogFragment;
import com.galrolin.caisse.listener.admin.OnValidateClickListener;

public class PosSessionCloseCustomDialogFragment extends CustomDialogFragment {

    /**
     * Assigned in onCreateView, so disableValidateButton and enableValidateButton throw
     * NullPointerException if called before the view exists.
     */
    private TextView buttonValidate;

    private OnValidateClickListener listener;

    public PosSessionCloseCustomDialogFragment() {

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);

        layout.findViewById(R.id.btn_admin_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PosSessionCloseCustomDialogFragment.this.getDialog().dismiss();
            }
        });

        buttonValidate = layout.findViewById(R.id.btn_admin_validate);
        buttonValidate.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // If no listener has been set, a validate tap does nothing.
                if(listener != null){
                    listener.onValidate();
                }
            }
        });

        // Each newly created view starts with the button enabled and showing the validate label,
        // so a recreated dialog never keeps the in-progress state.
        enableValidateButton();
        return layout;
    }

    @Override
    protected int getLayoutId(){
        return R.layout.dialog_close_pos_session;
    }

    @Override
    protected String setTitle() {
        return getString(R.string.close_pos);
    }

    public void setListener(OnValidateClickListener listener) {
        this.listener = listener;
    }

    /**
     * Blocks repeat taps while the caller's work runs and shows a fixed in-progress label in place
     * of the validate text.
     */
    public void disableValidateButton(){
        this.buttonValidate.setEnabled(false);
        this.buttonValidate.setText("Fermeture de la caisse ...");
    }

    public void enableValidateButton(){
        this.buttonValidate.setEnabled(true);
        this.buttonValidate.setText(R.string.validate);
    }
}
