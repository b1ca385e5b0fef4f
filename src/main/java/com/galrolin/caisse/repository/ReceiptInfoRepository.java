/*
 * Reads and writes the receipt settings on the server and keeps a local copy. getReceiptInfo
 * fetches a DTO and converts it to ReceiptInfo. save PUTs the settings and, on success, stores
 * them locally. saveLocally writes both to preferences through SessionManager and to the memory
 * cache. fetchAndSaveLocally chains a fetch with a local save and ignores errors.
 */
package com.galrolin.caisse.repository;

import android.content.Context;

import com.galrolin.caisse.asyncs.callback.EntityCallback;
import com.galrolin.caisse.asyncs.generic.FindOneAsyncTask;
import com.galrolin.caisse.asyncs.generic.SimpleAsyncTask;
import com.galrolin.caisse.beans.ReceiptInfo;
import com.galrolin.caisse.beans.dto.ReceiptInfoDto;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.cache.MemoryCache;
import com.galrolin.caisse.utils.WS.WSResponse;
import com.galrolin.caisse.utils.serialization.DeserializationHandler;

public class ReceiptInfoRepository {

    private Context context;

    public ReceiptInfoRepository(Context context) {
        this.context = context;
    }

    public void getReceiptInfo(final EntityCallback<ReceiptInfo> callback) {
        String url = "https://admin.cashdesk.example/api/v2/pos/receipt-info";

        // The id is null because setFullUrl below supplies the whole address.
        new FindOneAsyncTask<>(
                ReceiptInfoDto.class, null,
                context,
                new EntityCallback<ReceiptInfoDto>() {
                    @Override
                    public void onSuccess(ReceiptInfoDto entity) {
                        // Callers receive a ReceiptInfo built from the DTO, never the DTO itself.
                        callback.onSuccess(entity.toReceiptInfo());
                    }

                    @Override
                    public void onError(String errMessage) {
                        callback.onError(errMessage);
                    }
                }
        ).setFullUrl(url).execute();
    }

    public void save(final ReceiptInfo receiptInfo, final EntityCallback<ReceiptInfo> callback) {
        // The object sent is the same one handed back on success, so the server's reply body is
        // not read.
        String json = DeserializationHandler.gson.toJson(receiptInfo);
        String url = "https://admin.cashdesk.example/api/v2/pos/receipt-info";

        SimpleAsyncTask task = new SimpleAsyncTask(
                context, url, "PUT", json,
                new SimpleAsyncTask.OnResponseListener() {
                    @Override
                    public void onResponse(WSResponse response) {
                        if (response.isSuccessfull()) {
                            // The callback runs before saveLocally, so during the callback the
                            // memory cache and preferences still hold the old values.
                            callback.onSuccess(receiptInfo);
                            saveLocally(receiptInfo);
                        }
                        else {
                            callback.onError(response.getContent());
                        }
                    }
                }
        );

        task.execute();
    }

    public void saveLocally(ReceiptInfo receiptInfo) {
        // Both stores are updated together. Readers of the memory copy must use the same
        // "RECEIPT_INFO" key.
        SessionManager.saveReceiptInfo(context, receiptInfo);
        // Receipts are printed from the memory copy (POSActivity fills it only when it is created).
        MemoryCache.put("RECEIPT_INFO", receiptInfo);
    }

    public void fetchAndSaveLocally() {
        this.getReceiptInfo(new EntityCallback<ReceiptInfo>() {
            @Override
            public void onSuccess(ReceiptInfo entity) {
                // Errors are ignored, so a failed fetch leaves the existing local copy untouched.
                saveLocally(entity);
            }

            @Override
            public void onError(String errMessage) {
                // cannot do much
            }
        });
    }
}
