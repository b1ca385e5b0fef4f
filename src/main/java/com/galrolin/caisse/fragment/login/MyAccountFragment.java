/*
 * Shows the logged-in owner's first name, last name and email. onCreate reads the owner from
 * SessionManager once, and onCreateView fills the three text views from it. When no owner is
 * stored, getEmployee starts LoginActivity and the inflated view is returned with its fields
 * untouched.
 */
package com.galrolin.caisse.fragment.login;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrolin.caisse.LoginActivity;
import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.user.Employee;
import com.galrolin.caisse.utils.SessionManager;

public class MyAccountFragment extends Fragment {

    private Employee employee;


    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The owner is read only at creation; a login that happens afterward is not reflected
        // until the fragment is created again.
        employee = SessionManager.getOwner(getActivity().getApplicationContext());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Employee employee = this.getEmployee();
        View view = inflater.inflate(R.layout.fragment_my_account, container, false);

        // no owner in session: the login screen has been started
        if (employee == null) {
            return view;
        }

        TextView firstname = view.findViewById(R.id.myaccount_textview_firstname);
        TextView lastname = view.findViewById(R.id.myaccount_textview_lastname);
        TextView email = view.findViewById(R.id.myaccount_textview_email);
        firstname.setText(employee.getFirstname());
        lastname.setText(employee.getLastname());
        email.setText(employee.getEmail());

        return view;
    }


    /**
     * Besides returning the cached owner, this call has a side effect: a null owner launches
     * LoginActivity, so every call made without a session starts the login screen again.
     */
    private Employee getEmployee() {
        if (this.employee == null) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);

            return null;
        }

        return this.employee;
    }

}
