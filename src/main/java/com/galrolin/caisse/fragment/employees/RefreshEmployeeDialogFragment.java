/*
 * Non-cancelable dialog that reloads the owner's employee profile. When its view is created, it
 * reads the owner from SessionManager and runs EmployeesMeAsyncTask with the owner's access token.
 * On success the returned employee is saved as owner, the dialog closes and the employee is passed
 * to the listener if one was set. On error it just closes, and with no stored owner it closes at
 * once.
 */
package com.galrolin.caisse.fragment.employees;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrolin.caisse.R;
import com.galrolin.caisse.asyncs.EmployeesMeAsyncTask;
import com.galrolin.caisse.beans.user.Employee;
import com.galrolin.caisse.fragment.CustomDialogFragment;
import com.galrolin.caisse.listener.RefreshEmployeeListener;
import com.galrolin.caisse.utils.SessionManager;

public class RefreshEmployeeDialogFragment extends CustomDialogFragment {

    /**
     * Optional; notified only on success, after the dialog is dismissed.
     */
    private RefreshEmployeeListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The user cannot dismiss it. A missing owner or the end of the refresh closes it.
        setCancelable(false);
        // The request is started before the parent builds the view.
        refreshUser();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void refreshUser() {
        Employee owner = SessionManager.getOwner(getActivity());
        if (owner == null) {
            dismiss();
            return;
        }

        new EmployeesMeAsyncTask(getActivity(), owner.getAccessToken(), new EmployeesMeAsyncTask.OnEmployeeMeListener() {
            @Override
            public void onEmployeeMeStart() {

            }

            @Override
            public void onEmployeeMeEnd() {

            }

            @Override
            public void onEmployeeMeError(int codeStatus) {
                // The status code is ignored, and the owner stored in the session is left
                // unchanged.
                dismiss();
            }

            @Override
            public void onEmployeeMeSuccess(Employee employee) {
                SessionManager.saveOwner(employee, getActivity());
                dismiss();
                if (listener != null) {
                    listener.onRefreshed(employee);
                }
            }
        }).execute();
    }

    public void setListener(RefreshEmployeeListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_refresh_employee;
    }

    @Override
    protected String setTitle() {
        // Fixed title, not taken from string resources.
        return "Rechargement du profil";
    }
}
