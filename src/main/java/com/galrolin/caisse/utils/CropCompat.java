/*
 * Extends the SoundCloud crop builder so a crop can be started from a support-library Fragment.
 * The overridden builder methods only call the parent and return this typed as CropCompat. A chain
 * such as new CropCompat(uri).output(out).asSquare() therefore still ends on this class and can
 * reach start(Context, Fragment).
 */
package com.galrolin.caisse.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.soundcloud.android.crop.Crop;

import java.lang.reflect.Method;

public class CropCompat extends Crop {

    public CropCompat(Uri source) {
        super(source);
    }

    @Override
    public CropCompat output(Uri output) {
        super.output(output);
        return this;
    }

    @Override
    public CropCompat withAspect(int x, int y) {
        super.withAspect(x, y);
        return this;
    }

    @Override
    public CropCompat asSquare() {
        super.asSquare();
        return this;
    }

    @Override
    public CropCompat withMaxSize(int width, int height) {
        super.withMaxSize(width, height);
        return this;
    }

    public void start(Context context, Fragment fragment) {
        try {
            // The library keeps getIntent package-private and starts from support fragments only in 1.0.
            Method getIntent = Crop.class.getDeclaredMethod("getIntent", Context.class);
            getIntent.setAccessible(true);
            // The crop activity's result goes to the fragment under Crop.REQUEST_CROP; any
            // reflective failure, such as the method being absent, is rethrown unchecked.
            fragment.startActivityForResult((Intent) getIntent.invoke(this, context), Crop.REQUEST_CROP);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

}
