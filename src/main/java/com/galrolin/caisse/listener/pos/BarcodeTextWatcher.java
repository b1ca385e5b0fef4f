/*
 * Debounces edits to a barcode text field before looking up an article. Each non-empty edit
 * cancels the pending lookup and schedules a new one 50 ms later on the main thread. When the
 * lookup runs, it first notifies the listener, then starts a FindOneAsyncTask against the article
 * barcode URL, and the result goes to entityCallback.
 */
package com.galrolin.caisse.listener.pos;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

import com.galrolin.caisse.asyncs.callback.EntityCallback;
import com.galrolin.caisse.asyncs.generic.FindOneAsyncTask;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.utils.WS.Routes;

public class BarcodeTextWatcher  implements TextWatcher {
    /**
     * Handler bound to the main looper, so the scheduled lookup runs on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    protected EntityCallback<Article> entityCallback;
    protected Context context;
    protected Runnable workRunnable;
    protected OnStartRequestListener listener;

    public interface OnStartRequestListener {
        void onStartRequest();
    }

    public BarcodeTextWatcher(EntityCallback<Article> entityCallback, Context context, OnStartRequestListener listener) {
        this.entityCallback = entityCallback;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(final Editable s) {
        // An empty or null text returns before anything else, so a lookup already scheduled is not
        // cancelled.
        if (s == null || s.toString().isEmpty()) {
            return;
        }

        this.handler.removeCallbacks(workRunnable);
        // The runnable reads the mutable Editable only when it runs, so it uses the text as it
        // stands after the delay, not at the time of the edit.
        this.workRunnable = new Runnable() {
            @Override
            public void run() {
                listener.onStartRequest();

                new FindOneAsyncTask<>(Article.class, null, context, entityCallback)
                        .setFullUrl(Routes.getUrlFor(Article.class) + "/barcode/" + s.toString())
                        .execute();
            }
        };

        handler.postDelayed(workRunnable, 50);
    }
}
