/*
 * Narrows the list callback to shop employees and adds no methods of its own.
 */
package com.galrolin.caisse.asyncs.callback;

import com.galrolin.caisse.beans.user.ShopEmployee;

public interface ShopEmployeesCallback extends EntitiesCallback<ShopEmployee> {

}
