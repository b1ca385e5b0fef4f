/*
 * Reports tracking events to a remote endpoint. trackEvent builds a PosEventDto from the event
 * type and the optional access tokens of the shop employee and the employee, then posts it as JSON
 * right away. trackOfflineEvent builds the same kind of record with type OFFLINE_DISPLAY but only
 * appends it to a list stored through SessionManager. flushPendingEvents later reads that list,
 * clears it and posts each stored event. Posting is asynchronous, and its outcome is only logged.
 */
package com.galrolin.caisse.helpers;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.galrolin.caisse.beans.user.Employee;
import com.galrolin.caisse.beans.user.ShopEmployee;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.serialization.DeserializationHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PosEventTracker {

    /**
     * JSON content type used for every posted event body.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private Context context;

    public enum EventType {
        ADD_PRINTER,
        CONSULT_PRINTER_FAQ,
        CONSULT_FAQ,
        CASH_EXPRESS,
        OFFLINE_DISPLAY
    }

    public PosEventTracker(Context context) {
        this.context = context;
    }

    public void trackEvent(EventType eventType, @Nullable ShopEmployee shopEmployee, @Nullable Employee employee) {
        PosEventDto event = new PosEventDto();
        // The enum constant name is sent, for example "CASH_EXPRESS"; a token field is left unset
        // when the matching user is null.
        event.type = eventType.toString();

        if (shopEmployee != null) {
            event.shopEmployeeToken = shopEmployee.getAccessToken();
        }

        if (employee != null) {
            event.employeeToken = employee.getAccessToken();
        }

        // Only exceptions thrown while building or enqueuing the request land here; network errors
        // arrive later in onFailure.
        try {
            sendEvent(event);
        } catch (Exception e) {
            Log.e("TRACK", (
                    e.getMessage() != null ?
                            e.getMessage() :
                            "null"
            ));
        }
    }

    public void trackOfflineEvent(@Nullable ShopEmployee shopEmployee, @Nullable Employee employee) {
        PosEventDto event = new PosEventDto();
        event.type = EventType.OFFLINE_DISPLAY.toString();

        if (shopEmployee != null) {
            event.shopEmployeeToken = shopEmployee.getAccessToken();
        }

        if (employee != null) {
            event.employeeToken = employee.getAccessToken();
        }

        // This is a read-modify-write of the stored list: null means nothing is stored yet, so a
        // new list is started, and the whole list is saved back afterwards.
        List<PosEventDto> pendingEvents = SessionManager.getEvents(this.context);
        if (pendingEvents == null) {
            pendingEvents = new ArrayList<>();
        }

        pendingEvents.add(event);

        Log.i("TRACK", "PUT EVENT display_offline");

        SessionManager.saveEvents(this.context, pendingEvents);
    }

    private void sendEvent(PosEventDto event) {
        OkHttpClient client = new OkHttpClient();

        String json = DeserializationHandler.gson.toJson(event);
        RequestBody body = RequestBody.create(MEDIA_TYPE, json);
        Request request = new Request.Builder()
                .url(com.galrolin.caisse.utils.WS.Routes.resolve("https://admin.pos-events.example/api/v2/events"))
                .post(body)
                .build();

        Log.i("TRACK", event.type);

        // The call runs on an OkHttp background thread; a failed event is logged and not stored
        // again.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TRACK", (
                        e.getMessage() != null ?
                                e.getMessage() :
                                "null"
                ));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i("TRACK", "event send for " + String.valueOf(response.code()));
            }
        });
    }

    public void flushPendingEvents() {
        Log.i("TRACK", "Flushing pending events");

        // Without a context nothing is read or sent.
        if (this.context != null) {
            List<PosEventDto> pendingEvents = SessionManager.getEvents(this.context);
            if (pendingEvents != null) {
                Log.i("TRACK", String.format("Sending %d events", pendingEvents.size()));
                // Storage is cleared before the sends start, so an event whose request later fails
                // is not kept for another flush.
                SessionManager.clearEvents(this.context);
                for (PosEventDto event : pendingEvents) {
                    this.sendEvent(event);
                }
            } else {
                Log.i("TRACK", "No events to send");
            }
        }
    }
}
