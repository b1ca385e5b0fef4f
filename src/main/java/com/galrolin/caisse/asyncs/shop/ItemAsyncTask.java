/*
 * Runs one catalogue-grid or search call, chosen by an action code, on a background thread and
 * reports the item list to an EntitiesCallback. doInBackground picks the GenericItemsWS call from
 * action and param1 and keeps the exception message on failure. onPostExecute then treats a
 * non-null list as success and null as an error. A web-service failure also passes the failed
 * response to the unauthorized handler.
 */
package com.galrolin.caisse.asyncs.shop;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.handlers.HttpUnauthorizedHandler;
import com.galrolin.caisse.utils.WS.GenericItemsWS;
import com.galrolin.caisse.utils.WS.WSException;

import java.util.ArrayList;
import java.util.List;

public class ItemAsyncTask extends AsyncTask<Void, Void, List<GenericItem>> {

	/**
	 * Action codes for the constructor; any other value leaves the result null, which ends in
	 * onError.
	 */
	public final static int FIND_GRID_ITEMS = 1;
	public final static int SAVE_GRID_ITEMS = 2;
	public final static int UPDATE_GRID_ITEMS = 3;
	public final static int GLOBAL_SEARCH_ITEMS = 4;

	private Integer action;
	private EntitiesCallback<GenericItem> callback;
	Context appContext;
	/**
	 * Extra argument used by save (the grid payload) and by global search (the query); the other
	 * actions ignore it.
	 */
	private String param1;
	/**
	 * Set only when a WSException is caught, so a save that returns false reaches onError with a
	 * null message.
	 */
	private String message;
	private HttpUnauthorizedHandler unauthorizedHandler = new HttpUnauthorizedHandler(true);

	private ItemAsyncTask() {
	}

	public ItemAsyncTask(Context ctx, EntitiesCallback<GenericItem> callback, Integer action, String param1) {
		this();
		this.appContext = ctx;
		this.callback = callback;
		this.action = action;
		this.param1 = param1;
	}

	public ItemAsyncTask(Context ctx, EntitiesCallback<GenericItem> callback, Integer action) {
		this();
		this.appContext = ctx;
		this.callback = callback;
		this.action = action;
	}

	@Override
	protected List<GenericItem> doInBackground(Void... voids) {
		List<GenericItem> items = null;

		try {
			// action is an Integer, so the switch unboxes it and a null action throws
			// NullPointerException.
			switch (action) {
			case FIND_GRID_ITEMS:
				items = GenericItemsWS.findAllCustomGrid(appContext);
				break;
			case SAVE_GRID_ITEMS:
				// Saving yields no item list, so a success hands on an empty one.
				Boolean sucess = GenericItemsWS.saveCustomGrid(appContext, param1);
				if (sucess) {
					Log.i("Grid saveCustomGrid", "Success");
					items = new ArrayList<>();
				}
				break;
			case UPDATE_GRID_ITEMS:
				items = GenericItemsWS.refreshCustomGrid(appContext);
				break;
			case GLOBAL_SEARCH_ITEMS:
				items = GenericItemsWS.findAsGenericsFromServices(appContext, param1);
			default:
				break;
			}
		} catch (WSException e) {
			message = e.getMessage();
			e.printStackTrace();
			// The handler, built with true, receives the failed response and the context and
			// decides whether to send the user back to login.
			unauthorizedHandler.redirectOnLogin(e.getResponse(), appContext);
		}
		return items;

	}

	@Override
	protected void onPostExecute(List<GenericItem> result) {
		if (callback != null) {
			if (result != null) {
				callback.onSuccess(result);
			} else {
				callback.onError(message);
			}
		}

	}
}
