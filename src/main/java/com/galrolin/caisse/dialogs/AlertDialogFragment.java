/*
 * A dialog with the application reboot title and the reboot layout, whose only button closes it.
 */
package com.galrolin.caisse.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.fragment.CustomDialogFragment;

public class AlertDialogFragment extends CustomDialogFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The layout's validate button acts as OK here and only dismisses the dialog.
        TextView btnOk = view.findViewById(R.id.btn_admin_validate);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               dismiss();
            }
        });

        return view;
    }

    @Override
    protected String setTitle() {
        return getString(R.string.application_reboot);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_reboot_app;
    }
}
