/*
 * Wraps the server's point-of-sale session routes. Listing and lookup go through the generic find
 * tasks, while opening and closing POST a DTO serialized with the shared Gson. Open sends the
 * opening amount together with the machine identifier from SessionManager. Close sends the counted
 * cash, a justification and a comment. findCurrentSession reuses find with the x-receipt route, so
 * no id is needed.
 */
package com.galrolin.caisse.repository;

import android.content.Context;
import android.widget.Toast;

import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.asyncs.callback.EntityCallback;
import com.galrolin.caisse.asyncs.generic.FindAllAsyncTask;
import com.galrolin.caisse.asyncs.generic.FindOneAsyncTask;
import com.galrolin.caisse.asyncs.generic.SimpleAsyncTask;
import com.galrolin.caisse.beans.business.PosSession;
import com.galrolin.caisse.beans.dto.PosSessionClosingDto;
import com.galrolin.caisse.beans.dto.PosSessionOpeningDto;
import com.galrolin.caisse.beans.dto.PosSessionStatusDto;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.WS.Routes;
import com.galrolin.caisse.utils.WS.WSResponse;
import com.galrolin.caisse.utils.serialization.DeserializationHandler;

/**
 * Opens, closes and queries the point-of-sale session. On failure, open, close and getStatus show
 * a toast; open and close then also call the callback's onError, getStatus calls nothing.
 */
public class PosSessionRepository {

    private Context context;

    public PosSessionRepository(Context context) {
        this.context = context;
    }

    public void  findAll(final EntitiesCallback<PosSession> callback) {
        new FindAllAsyncTask<>(PosSession.class, context, callback).execute();
    }

    /**
     * When xReceipt is set, the task is given the full x-receipt URL through setFullUrl in place
     * of the id-based route.
     */
    public void find(Integer id, boolean xReceipt, final EntityCallback<PosSession> callback) {
        FindOneAsyncTask<PosSession> task = new FindOneAsyncTask<>(PosSession.class, id, context, callback);

        if (xReceipt) {
            String url = Routes.getUrlFor(PosSession.class) + "/x-receipt";
            task.setFullUrl(url);
        }

        task.execute();
    }

    public void open(Float openingAmount, final EntityCallback<PosSession> callback) {
        String url = Routes.getUrlFor(PosSession.class) + "/open";

        PosSessionOpeningDto dto = new PosSessionOpeningDto();
        dto.openingAmount = openingAmount;
        // Identifies this cash register to the server when the session is opened.
        dto.cashRegisterIdentifier = SessionManager.getUniqueMachineIdentifier(context);

        SimpleAsyncTask task = new SimpleAsyncTask(
                context, url, "POST",
                DeserializationHandler.gson.toJson(dto),
                new SimpleAsyncTask.OnResponseListener() {
                    @Override
                    public void onResponse(WSResponse response) {
                        if (response.isSuccessfull()) {
                            // On success the response body is parsed as the opened PosSession.
                            PosSession session = DeserializationHandler.gson.fromJson(response.getContent(), PosSession.class);
                            callback.onSuccess(session);
                        } else {
                            // The server's message is shown briefly, or a fixed text if the body
                            // is null; the caller is told of the failure.
                            Toast.makeText(context, response.getContent() == null ? "response null" : response.getContent(), Toast.LENGTH_SHORT).show();
                            callback.onError(response.getContent());
                        }
                    }
                }
        );

        task.execute();
    }

    public void close(Float realCashFund, String justification, String comment, final EntityCallback<PosSession> callback) {
        String url = Routes.getUrlFor(PosSession.class) + "/close";

        // Unlike open, close sends no machine identifier, only the amount and the two texts.
        PosSessionClosingDto dto = new PosSessionClosingDto();
        dto.realCashFund = realCashFund;
        dto.justification = justification;
        dto.comment = comment;

        SimpleAsyncTask task = new SimpleAsyncTask(
                context, url, "POST",
                DeserializationHandler.gson.toJson(dto),
                new SimpleAsyncTask.OnResponseListener() {
                    @Override
                    public void onResponse(WSResponse response) {
                        if (response.isSuccessfull()) {
                            // On success the body is parsed as the closed PosSession. The failure
                            // branch below is the same as in open.
                            PosSession session = DeserializationHandler.gson.fromJson(response.getContent(), PosSession.class);
                            callback.onSuccess(session);
                        } else {
                            Toast.makeText(context, response.getContent() == null ? "response null" : response.getContent(), Toast.LENGTH_SHORT).show();
                            callback.onError(response.getContent());
                        }
                    }
                }
        );

        task.execute();
    }

    /**
     * Returns the session status DTO from the server. On failure it only shows
     * the toast.
     */
    public void getStatus(final EntityCallback<PosSessionStatusDto> callback) {
        String url = Routes.getUrlFor(PosSession.class) + "/status";

        SimpleAsyncTask task = new SimpleAsyncTask(
                context, url, "GET",
                new SimpleAsyncTask.OnResponseListener() {
                    @Override
                    public void onResponse(WSResponse response) {
                        if (response.isSuccessfull()) {
                            // On success the body is parsed as a PosSessionStatusDto, not a
                            // PosSession.
                            PosSessionStatusDto dto = DeserializationHandler.gson.fromJson(response.getContent(), PosSessionStatusDto.class);
                            callback.onSuccess(dto);
                        } else {
                            Toast.makeText(context, response.getContent() == null ? "response null" : response.getContent(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );

        task.execute();
    }

    public void findCurrentSession(EntityCallback<PosSession> callback) {
        // A null id is passed because xReceipt is true, which makes find use the full x-receipt
        // URL.
        this.find(null, true, callback);
    }
}
