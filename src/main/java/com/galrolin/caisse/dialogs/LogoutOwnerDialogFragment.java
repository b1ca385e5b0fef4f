/*
 * Logout confirmation dialog. Cancel dismisses it. Validate reports the confirmation to a listener
 * that the caller sets, and the dialog does not close itself in that case.
 */
package com.galrolin.caisse.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrolin.caisse.R;
import com.galrolin.caisse.fragment.CustomDialogFragment;

public class LogoutOwnerDialogFragment extends CustomDialogFragment implements View.OnClickListener {

    /**
     * This must be set through setLogoutConfirmedListener before validate is tapped, because the
     * click calls it without a null check.
     */
    private OnLogoutConfirmedListener logoutConfirmedListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.btn_admin_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_admin_validate).setOnClickListener(this);
        return view;
    }

    @Override
    protected String setTitle() {
        return getString(R.string.logout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_admin_cancel:
                dismiss();
                break;
            case R.id.btn_admin_validate:
                // The dialog is not dismissed here; closing it and logging out are left to the
                // listener.
                logoutConfirmedListener.onLogoutConfirmed();
        }
    }

    public interface OnLogoutConfirmedListener{
        void onLogoutConfirmed();
    }

    public void setLogoutConfirmedListener(OnLogoutConfirmedListener logoutConfirmedListener) {
        this.logoutConfirmedListener = logoutConfirmedListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_logout_owner;
    }
}
