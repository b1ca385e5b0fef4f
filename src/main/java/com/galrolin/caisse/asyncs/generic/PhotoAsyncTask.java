/*
 * Uploads an entity's photo in the background. A subclass supplies the endpoint through
 * provideUrl; doInBackground reads the image file, re-encodes it as a JPEG data URI and sends it
 * with PUT; onPostExecute reports to an optional OnPhotoUpdateListener. The error field carries
 * the failure message between the two steps. Requests use a plain-text content type and the
 * session's SE token.
 */
package com.galrolin.caisse.asyncs.generic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.galrolin.caisse.handlers.HttpUnauthorizedHandler;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.WS.HeadersBuilder;
import com.galrolin.caisse.utils.WS.WS;
import com.galrolin.caisse.utils.WS.WSException;
import com.galrolin.caisse.utils.WS.WSResponse;

import java.io.ByteArrayOutputStream;
import java.util.Map;

public abstract class PhotoAsyncTask<T> extends AsyncTask<Void, Void, Boolean> {
    protected Context appContext;
    OnPhotoUpdateListener listener;
    protected Integer id;
    protected String imageUri;
    protected Class<T> clazz;
    private static final String TAG = "ImageAsyncTask";
    protected WSResponse response;
    /**
     * Left null by this class; failed responses go through it only if a subclass assigns it.
     */
    protected HttpUnauthorizedHandler httpUnauthorizedHandler;
    protected String error;

    /**
     * Generic Async task to save Photos
     * @param appContext Application Context
     * @param imageUri Uri of the image
     * @param listener Use OnPhotoUpdateListener to get callback after photo process (update or error)
     */
    public PhotoAsyncTask(Class<T> clazz, Context appContext,
                          Integer id,
                          String imageUri, OnPhotoUpdateListener listener) {
        this.listener = listener;
        this.appContext = appContext;
        this.clazz = clazz;
        this.id = id;
        this.imageUri = imageUri;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The URL is fetched first but checked only after the image, so a bad file is reported
        // before a missing route.
        String url = provideUrl();
        // A null imageUri sends an empty body; a file that is missing or no image is an error.
        Bitmap bitmap = imageUri == null ? null : BitmapFactory.decodeFile(imageUri);
        if (imageUri != null && bitmap == null) {
            this.error = String.format("Unable to read image %s", imageUri);
            Log.e(TAG, this.error);
            return false;
        }
        // Even when the file is, for example, a PNG, the body still becomes a JPEG data URI.
        String photo = imageUri == null ? "" : encodeToBase64(bitmap);
        if (url == null) {
            this.error = String.format("URL is null for class %s", clazz.toString());
            Log.e(TAG, this.error);
            return false;
        }
        try {
            response = WS.doRequest(url, "PUT", photo, getHeaders(), appContext);
        } catch (WSException e) {
            Log.e(TAG, e.getMessage());
            this.error = e.getMessage();
            return false;
        }
        // Success is whatever WSResponse.isSuccessfull accepts, not a single status code.
        if (response.isSuccessfull())
            return true;
        else {
            Log.e(TAG, String.format("%d : %s", response.getStatusCode(), response.getContent()));
            // The listener sees only this fixed text; the status and body go only to the log.
            this.error = "Unable to save photo";
            if (this.httpUnauthorizedHandler != null)
                httpUnauthorizedHandler.redirectOnLogin(response, appContext);
        }
        return false;
    }

    abstract protected String provideUrl();

    /**
     * Recompresses at JPEG quality 100 and prefixes data:image/jpg;base64, while NO_WRAP keeps the
     * Base64 on one line. The image must be non-null, which doInBackground ensures before calling.
     */
    public static String encodeToBase64(Bitmap image) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOS);
        return "data:image/jpg;base64," +
                Base64.encodeToString(byteArrayOS.toByteArray(), Base64.NO_WRAP);
    }

    public WSResponse getResponse() {
        return response;
    }

    private Map<String, String> getHeaders() {
        HeadersBuilder headers = new HeadersBuilder()
                .withTextPlain();
        String token = SessionManager.getSEAccessToken(appContext);
        headers.withToken(token);
        return headers.build();
    }

    @Override
    protected void onPostExecute(Boolean isUpdate) {
        // Without a listener the result is dropped.
        if (null == listener)
            return;
        if (isUpdate) {
            listener.onPhotoUpdated();
        } else {
            listener.onPhotoError(error);
        }
    }


    public interface OnPhotoUpdateListener {
        void onPhotoUpdated();

        void onPhotoError(String message);
    }
}
