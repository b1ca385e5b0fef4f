/*
 * Reports a save result; onError also says whether an edit or a create failed.
 */
package com.galrolin.caisse.asyncs.callback;

public interface SaveEntityCallback<T> {

    void onEditSuccess(T entity);

    void onCreateSuccess(T entity);

    void onError(boolean isEdit, String error);
}
