/*
 * Dialog shell for an owner password prompt. It declares no layout of its own and returns whatever
 * DialogFragment's default onCreateView produces.
 */
package com.galrolin.caisse.fragment.login;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PasswordOwnerDialogFragment extends DialogFragment {

    public PasswordOwnerDialogFragment () {

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
