/*
 * Fetches credit notes from the server for the held context: all of them, one by id, or one by
 * barcode for use as a payment mode. Each call starts an async task that reports to the given
 * callback.
 */
package com.galrolin.caisse.repository;

import android.content.Context;

import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.asyncs.callback.EntityCallback;
import com.galrolin.caisse.asyncs.generic.FindAllAsyncTask;
import com.galrolin.caisse.asyncs.generic.FindOneAsyncTask;
import com.galrolin.caisse.asyncs.generic.SimpleAsyncTask;
import com.galrolin.caisse.beans.order.CreditNote;
import com.galrolin.caisse.utils.WS.Routes;
import com.galrolin.caisse.utils.WS.WSResponse;
import com.galrolin.caisse.utils.serialization.DeserializationHandler;

public class CreditNoteRepository {

    protected Context context;

    public CreditNoteRepository(Context context) {
        this.context = context;
    }

    /**
     * Replaces the context for later calls. Tasks already started keep the context they were
     * given.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void findAll(final EntitiesCallback<CreditNote> callback) {
        new FindAllAsyncTask<>(CreditNote.class, context, callback).execute();
    }

    public void find(Integer id, final EntityCallback<CreditNote> callback) {
        new FindOneAsyncTask<>(CreditNote.class, id, context, callback).execute();
    }

    public void findAsPaymentMode(String barcode, final EntityCallback<CreditNote> callback) {
        // The barcode is appended to the path as given, so "ABC" gives the credit-note route plus
        // "/payment/barcode/ABC".
        String url = Routes.getUrlFor(CreditNote.class) + "/payment/barcode/" + barcode;
        SimpleAsyncTask task = new SimpleAsyncTask(
                context, url, "GET",
                new SimpleAsyncTask.OnResponseListener() {
                    @Override
                    public void onResponse(WSResponse response) {
                        if (response.isSuccessfull()) {
                            // On success the body is parsed as a single CreditNote. On failure the
                            // raw body text is passed to onError.
                            CreditNote creditNote = DeserializationHandler.gson.fromJson(response.getContent(), CreditNote.class);
                            callback.onSuccess(creditNote);
                        }
                        else {
                            callback.onError(response.getContent());
                        }
                    }
                }
        );

        task.execute();
    }
}
