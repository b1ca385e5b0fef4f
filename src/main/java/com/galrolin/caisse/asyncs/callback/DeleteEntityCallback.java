package com.galrolin.caisse.asyncs.callback;

/**
 * Outcome of a DeleteAsyncTask; exactly one method runs per task, on the main thread.
 */
public interface DeleteEntityCallback {

    /**
     * Called when a delete success
     */
    void onDeleteSuccess();

    /**
     * Called when a delete fail
     */
    void onDeleteError(String error);
}
