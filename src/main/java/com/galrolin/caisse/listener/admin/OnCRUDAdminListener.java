/*
 * Generic callback told when an entity was created, updated or deleted.
 */
package com.galrolin.caisse.listener.admin;

public interface OnCRUDAdminListener<T> {
    void onEntityCreated(T entity);
    void onEntityUpdated(T entity);
    void onEntityDeleted(T entity);
}
