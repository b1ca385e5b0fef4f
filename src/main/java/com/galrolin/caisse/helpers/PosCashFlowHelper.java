/*
 * Saves and lists point-of-sale cash-flow entries through the app's generic async tasks, tied to
 * one activity. A save reports through the onPosCashFlowListener given at construction. Listing a
 * session's entries reports through the callback passed to that call.
 */
package com.galrolin.caisse.helpers;

import android.app.Activity;
import android.widget.Toast;

import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.asyncs.callback.SaveEntityCallback;
import com.galrolin.caisse.asyncs.generic.FindAllAsyncTask;
import com.galrolin.caisse.asyncs.generic.SaveAsyncTask;
import com.galrolin.caisse.beans.business.PosCashFlow;
import com.galrolin.caisse.beans.business.PosSession;
import com.galrolin.caisse.handlers.HttpUnauthorizedHandler;

public class PosCashFlowHelper {

	private onPosCashFlowListener listener;
	private Activity activity;

	private HttpUnauthorizedHandler unauthorizedHandler
			= new HttpUnauthorizedHandler(true);

	public PosCashFlowHelper(onPosCashFlowListener listener, Activity activity) {

		this.listener = listener;
		this.activity = activity;
	}


	/**
	 * Runs through SaveAsyncTask in the background. An error shows a short toast with the returned
	 * message, a creation notifies the listener, and an edit success does nothing here.
	 */
	public void savePosCashFlow(PosCashFlow posCashFlow) {

		new SaveAsyncTask<>(
				activity,
				PosCashFlow.class,
				posCashFlow,
				null,
				new SaveEntityCallback<PosCashFlow>() {
					@Override
					public void onError(boolean isEdit, String error) {
						Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCreateSuccess(PosCashFlow result) {
						listener.onPosCashFlowSaved();
					}

					@Override
					public void onEditSuccess(PosCashFlow result) {

					}


				}
		).execute();

	}

	/**
	 * Fetches the cash flows of the given session from the endpoint built from the back-office
	 * base and the session id. Results and errors go to the caller's callback, not the listener.
	 */
	public void findFromSession(PosSession posSession, EntitiesCallback<PosCashFlow> callback)
    {
        String baseUrl = "https://admin.vendor.example";
        String fullUrl = baseUrl+"/api/v2/pos/pos-cash-flows/sessions/"+posSession.getId();
        new FindAllAsyncTask<PosCashFlow>(PosCashFlow.class, activity, callback)
                .setFullUrl(fullUrl)
                .execute();
    }



	public interface onPosCashFlowListener {

		void onPosCashFlowSaved();

		void onResultPosCashFlow(Boolean isPageCorrect);
	}


}
