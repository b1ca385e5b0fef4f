/*
 * Callback receiving an Employee once a refresh has produced it.
 */
package com.galrolin.caisse.listener;

import com.galrolin.caisse.beans.user.Employee;

public interface RefreshEmployeeListener {
    void onRefreshed(Employee employee);
}
