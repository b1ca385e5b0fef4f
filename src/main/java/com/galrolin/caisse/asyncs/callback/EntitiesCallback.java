package com.galrolin.caisse.asyncs.callback;

import java.util.List;

/**
 * onSuccess may receive an empty list when the response body cannot be parsed.
 */
public interface EntitiesCallback<T> {
    /**
     * Called on success of AsyncTask
     *
     * @param entities fetched entities
     */
    void onSuccess(List<T> entities);

    /**
     * Called on AsyncTask error
     *
     * @param error error message
     */
    void onError(String error);
}
