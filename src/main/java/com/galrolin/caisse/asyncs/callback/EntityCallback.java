package com.galrolin.caisse.asyncs.callback;

/**
 * onSuccess never receives null; a null result is reported through onError instead.
 */
public interface EntityCallback<T> {

    /**
     * Called on success of AsyncTask
     * @param entity fetched entity
     */
    void onSuccess(T entity);

    /**
     * Called on AsyncTask error
     * @param error error message
     */
    void onError(String error);
}
