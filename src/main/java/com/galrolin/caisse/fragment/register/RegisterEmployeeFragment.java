/*
 * Registers an employee with the shared register form, showing the terms checkbox and sending this
 * device along. On success the returned employee is marked not enabled, stored as session owner
 * and handed to the host listener. The stored owner's token is what the e-mail confirmation step
 * later uses.
 */
package com.galrolin.caisse.fragment.register;

import com.galrolin.caisse.beans.user.Employee;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.WS.Routes;

public class RegisterEmployeeFragment extends RegisterUserFragment<Employee> {


    @Override
    protected Class<Employee> getUserClass() {
        return Employee.class;
    }

    @Override
    protected String provideUrl() {
        // The employee route, with an inapp=android query parameter added.
        return Routes.getUrlFor(Employee.class) + "?inapp=android";
    }

    @Override
    protected boolean displayCgu() {
        return true;
    }

    @Override
    public void onRegisterUserSuccess(Employee employee) {
        // Stored as not enabled until the address is confirmed.
        employee.setEnabled(false);
        SessionManager.saveOwner(employee, getActivity().getApplicationContext());
        listener.onUserCreated(employee);
    }

    @Override
    protected boolean setInitDevice() {
        return true;
    }
}
