/*
 * Handles picking an image from the gallery, cropping it square and showing it in one ImageView,
 * for either an Activity or a Fragment host. The host forwards its activity results to
 * handleResult. A pick result starts beginCrop with the chosen URI, and a crop result goes to
 * handleCrop, which displays the file, stores its URI and dispatches it on the event bus. With a
 * fragment, both the pick and the crop are launched from it so their results reach that fragment.
 * The cache files have fixed names, so each new image replaces the previous one.
 */
package com.galrolin.caisse.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.helpers.ImageHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageHandler {

    private Activity activity;
    private Fragment fragment;
    private ImageView imageView;
    private Uri croppedUri;

    public ImageHandler(Activity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    public ImageHandler(Fragment fragment, ImageView imageView) {
        // The fragment must already be attached, since its activity supplies the cache directory
        // and the toast context.
        this.activity = fragment.getActivity();
        this.fragment = fragment;
        this.imageView = imageView;
    }

    public void beginCrop(Uri source) {

        // Google Photos content URIs are copied to a local file before cropping

        if (source.toString().startsWith("content://com.google.android.apps.photos.content")) {
            source = getLocal(source);
        }

        File outputFile = new File(activity.getCacheDir(), "cropped");
        // The previous crop is removed first so the cropper writes a fresh file at the same path.
        if (outputFile.exists()) {
            outputFile.delete();
        }
        Uri outputUri = Uri.fromFile(outputFile);
        CropCompat crop = new CropCompat(source).output(outputUri).asSquare();

        if (isFragment()) {
            crop.start(activity, fragment);
        } else {
            crop.start(activity);
        }
    }

    private boolean isFragment() {
        return fragment != null;
    }

    public void browsePhoto() {
        Intent browseIntent = getBrowseGalleryIntent();
        if (isFragment()) {
            fragment.startActivityForResult(browseIntent, Crop.REQUEST_PICK);
        } else {
            activity.startActivityForResult(browseIntent, Crop.REQUEST_PICK);
        }
    }

    private Intent getBrowseGalleryIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * Loads the bitmap synchronously and blocks the caller. Always overwrites the same cache file,
     * and returns its URI even if writing failed; the remote URI when nothing could be loaded.
     */
    public Uri getLocal(Uri remoteUri) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        Bitmap bitmap = imageLoader.loadImageSync(remoteUri.toString());
        // An image that cannot be loaded (offline, gone) goes to the cropper as it is, which
        // reports its own error.
        if (bitmap == null) {
            return remoteUri;
        }
        FileOutputStream out = null;
        File outFile = new File(activity.getCacheDir().getPath(), "getLocalTmp");
        String path = outFile.getPath();
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return Uri.fromFile(new File(path));
    }

    public void handleCrop(Intent result) {
        Uri uri = Crop.getOutput(result);
        Log.i("TA", uri.toString());
        // The crop output always has the same path, and ImageView skips a URI equal to its current
        // one, so clearing it first forces the new image to load.
        imageView.setImageURI(null);
        imageView.setImageURI(uri);
        // The tag is set to true as a marker that the view now holds a cropped image.
        imageView.setTag(true);
        this.croppedUri = uri;
        EventBus.getInstance().dispatch("image_handler.on_cropped_uri", null, croppedUri);
    }

    public void handleResult(int requestCode, int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Crop.REQUEST_CROP) {
                handleCrop(result);
            } else if (requestCode == Crop.REQUEST_PICK) {
                beginCrop(result.getData());
            }
        } else if (result != null) {
            toast(Crop.getError(result).getMessage());
        }
    }

    private void toast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public String asBase64Formatted() {
        // Requires the view's drawable to be a BitmapDrawable, or the cast fails.
        return ImageHelper.encodeTobase64(((BitmapDrawable) imageView.getDrawable()).getBitmap());
    }

    public Uri getCroppedUri() {
        return croppedUri;
    }

}
