/*
 * Posts traceability records to the server in one batch, wrapped as {"tracabilities": [...]}, with
 * each record tied to the given order. There is no callback, and the result is only logged under
 * tag "TRACA".
 */
package com.galrolin.caisse.repository;

import android.content.Context;
import android.util.Log;

import com.galrolin.caisse.asyncs.generic.SimpleAsyncTask;
import com.galrolin.caisse.beans.dto.TracabilityDto;
import com.galrolin.caisse.beans.order.Order;
import com.galrolin.caisse.utils.WS.WSResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class TracabilityActionRepository {

    private Context context;

    public TracabilityActionRepository(Context context) {
        this.context = context;
    }

    public void saveTracabilities(List<TracabilityDto> tracabilityDtos, Order order) {
        JsonObject body = new JsonObject();
        JsonArray dtos = new JsonArray();

        for (TracabilityDto dto : tracabilityDtos) {
            // This changes the caller's DTOs: each one's order is set to the argument, even when
            // that argument is null.
            dto.order = order;
            dtos.add(dto.asJsonObject());
        }

        body.add("tracabilities", dtos);

        SimpleAsyncTask task = new SimpleAsyncTask(
                context,
                "https://admin.cashdesk.example/api/v2/pos/tracabilities",
                "POST",
                body.toString(),
                new SimpleAsyncTask.OnResponseListener() {
                    @Override
                    public void onResponse(WSResponse response) {
                        // A null response is treated as a failure here.
                        if (response != null && response.isSuccessfull()) {
                            Log.i("TRACA", "Saved");
                        } else {
                            Log.i("TRACA", "An error occured during the saving of tracability");
                        }
                    }
                }
        );

        task.execute();
    }


    public void saveTracability(TracabilityDto tracabilityDto) {
        List<TracabilityDto> list = new ArrayList<>();
        list.add(tracabilityDto);
        // The single record is sent with a null order, which overwrites any order already set on
        // it.
        this.saveTracabilities(list, null);
    }
}
