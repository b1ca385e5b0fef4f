/*
 * Image utilities for item tiles. They build text placeholders and tinted icons, reshape bitmaps
 * with Canvas and PorterDuff masks, encode bitmaps as data URIs and configure Universal Image
 * Loader. setGenericItemPhoto is the hub: by item type it loads a remote photo, draws text
 * initials, or decodes a drawable and tints it through getBitmap. It then applies padding through
 * setDefaultPadding, and the grid flag changes only that padding.
 */
package com.galrolin.caisse.helpers;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.article.GenericItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;

public class ImageHelper 
{

	/**
	 * Returns a new ARGB_8888 bitmap of the same size, the input's shape filled with color; the input
	 * bitmap is only read.
	 */
	public static Bitmap getBitmap(Bitmap bitmap, Integer color)
	{
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		 // On conserve les bords de l'image originale
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		// Starts from a fully transparent canvas so the SRC_IN pass below has only the drawn
		// bitmap's alpha to keep.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawBitmap(bitmap, rect, rect, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The colour fills the drawn shape: SRC_IN keeps it only where the bitmap is opaque.
		canvas.drawRect(rectF, paint);
		return output;
	}


	/**
	 * Appends the photo path to the back-office base address and lets WS.Routes.resolve produce
	 * the final URL that ImageLoader fetches.
	 */
	public static String getUrlBOImage(String photo)
	{
		return com.galrolin.caisse.utils.WS.Routes.resolve("https://admin.vendor.example/"+photo);
	}

	/**
	 * Returns a same-size ARGB_8888 copy of the bitmap with rounded corners; the input bitmap is
	 * only read.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		// Only this mask's alpha matters. SRC_IN then keeps the bitmap's pixels inside the rounded
		// rectangle, so the grey itself never shows.
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		// Corner radius in canvas pixels, not dp, so it is physically smaller on denser screens.
		final float roundPx = 12;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}



    /**
     * Convenience overload with no quantity badge and list padding; the Grid variant below only
     * switches to grid padding.
     */
    public static void setGenericItemPhoto(Context context, GenericItem item, ImageView imgView)
    {
        setGenericItemPhoto(context,item,imgView,null, false);
    }

	public static void setGenericItemPhotoGrid(Context context, GenericItem item, ImageView imgView)
	{
		setGenericItemPhoto(context,item,imgView,null, true);
	}


    public static void setGenericItemPhoto(Context context, GenericItem item,ImageView imgView, TextView quantityView)
    {
        setGenericItemPhoto(context,item,imgView,quantityView, false);
    }

    /**
     * Fills imgView according to the item's type, and types outside the four cases leave the view
     * unchanged. Only the ARTICLE case uses quantityView.
     */
    public static void setGenericItemPhoto(Context context, GenericItem item,ImageView imgView, TextView quantityView,  Boolean is_grid)
    {
		Integer iconId = R.drawable.ic_grid_folder;
        switch (item.getType())
        {
            case ARTICLE:

                String name;
                TextDrawable txtImageDefault;

                // Without a photo, the article shows up to two letters of its name on a grey tile.
                // If the name yields no letters, it falls back to the default article drawable.
                if(item.getPhoto() == null || item.getPhoto().isEmpty())
                {
                    name = StringHelper.ucFirst(item.getName());
                    // Asks StringHelper.mySubstring for two characters, or for the whole name when
                    // it is shorter, so a one-letter name yields that letter.
                    String initials = name.length() >=2 ? StringHelper.mySubstring(name, 2) : StringHelper.mySubstring(name, name.length());
                    if(initials.length() > 0)
                    {
                        txtImageDefault = ImageHelper.getDefault(initials, context);
                        imgView.setImageDrawable(txtImageDefault);
                        setDefaultPadding(context, imgView, is_grid);
                    }
                    else{
                        imgView.setImageResource(R.drawable.default_image_article);
                    }
                }else{
                    // Loaded asynchronously by the shared ImageLoader, which has to be initialised
                    // beforehand, for example with getDefaultConfig.
                    ImageLoader.getInstance().displayImage(ImageHelper.getUrlBOImage(item.getPhoto()),imgView);
                }

                // The badge appears only for a quantity above 1, e.g. 3 shows "3", while 1 or null
                // hides it.
                if (quantityView != null && item.getQuantity() != null && item.getQuantity() > 1) {
                    quantityView.setVisibility(View.VISIBLE);
                    quantityView.setText(item.getQuantity().toString());
                } else if (quantityView != null) {
                    quantityView.setVisibility(View.GONE);
                }
                break;
            case DISCOUNT:
                // Decodes the discount drawable, recolours its shape in the grey item colour
                // through getBitmap and centres it without scaling.
                imgView.setImageBitmap(ImageHelper.getBitmap(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_grid_remise),
                        context.getResources().getColor(R.color.grey_items))
                );
                imgView.setScaleType(ImageView.ScaleType.CENTER);
                setDefaultPadding(context, imgView, is_grid);
                break;
            case POS_ACTION:
                // The action's name picks its icon, and any unlisted name gets the customer icon.
                // Every branch assigns iconId, so its initial folder value is not used here.
                if (item.getName().equals("FREE_AMOUNT")) {
                    iconId = R.drawable.ic_calc;
                } else if (item.getName().equals("ADD_USER")){
                    iconId = R.drawable.ic_grid_customer;
                } else if (item.getName().equals("REFUND_CLIENT")){
                    iconId = R.drawable.ic_cash_back;
                } else if (item.getName().equals("EXPRESS_CB")){
                    iconId = R.drawable.ic_cb_grid;
                } else if (item.getName().equals("EXPRESS_CASH")){
                    iconId = R.drawable.ic_grid_cash;
                } else if (item.getName().equals("EXPRESS_CASH_NO_RENDER")){
                    iconId = R.drawable.ic_grid_pay_cash;
                } else if (item.getName().equals("ARTICLES")) {
					iconId = R.drawable.ic_grid_product;
				} else if (item.getName().equals("CATEGORIES")) {
					iconId = R.drawable.ic_grid_folder;
				} else if (item.getName().equals("DISCOUNTS")) {
					iconId = R.drawable.ic_grid_remise;
				} else {
                    iconId = R.drawable.ic_customer;
                }
                imgView.setImageBitmap(ImageHelper.getBitmap(BitmapFactory.decodeResource(context.getResources(),
                        iconId),
                        context.getResources().getColor(R.color.grey_items))
                );
                imgView.setScaleType(ImageView.ScaleType.CENTER);
                setDefaultPadding(context, imgView, is_grid);
                break;
            case CUSTOM_CATEGORY:
                // Custom categories reuse the folder icon, tinted blue instead of grey.
                imgView.setImageBitmap(ImageHelper.getBitmap(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_grid_folder),
                        context.getResources().getColor(R.color.blue_edit))
                );
                imgView.setScaleType(ImageView.ScaleType.CENTER);
                setDefaultPadding(context, imgView, is_grid);
                break;
        }
    }

	/**
	 * Compresses to JPEG at quality 100 and encodes it as Base64 without line breaks. The result
	 * is wrapped as a data URI with an image/jpg type.
	 */
	public static String encodeTobase64(Bitmap image)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		String imageEncoded = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
		return String.format("data:image/jpg;base64,%s",imageEncoded);
	}


    /**
     * Queries the MediaStore DATA column for the URI and returns the file path from the first row.
     * The finally block closes the cursor even when the read throws.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

	/**
	 * The display options cache each loaded image in memory and on disk, and apply by default to
	 * every displayImage call made under this configuration.
	 */
	public static ImageLoaderConfiguration getDefaultConfig(Context context)
	{
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true).build();

		return new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(defaultOptions)
				.build();
	}

    /**
     * Builds a borderless rectangular text tile: the given text in the grey form font colour, at
     * the general font size converted to pixels, on the grey item background.
     */
    public static TextDrawable getDefault(String name, Context context)
    {
        return TextDrawable.builder().beginConfig()
                .withBorder(0)
                .fontSize((int)context.getResources().getDimension(R.dimen.general_font_size))
                .textColor(context.getResources().getColor(R.color.grey_form_font))
                .endConfig()
                .buildRect(
                        name,
                        context.getResources().getColor(R.color.grey_items));
	}

    /**
     * Pads 5dp on each side, and grid cells add 25dp at the bottom for 30dp in all. Values become
     * pixels through the display density, e.g. density 2 gives 10px and 60px, and the int cast
     * drops fractions.
     */
    public static void setDefaultPadding(Context context, ImageView imgView, Boolean is_grid)
    {
		Integer padInDp = 5;
		Integer bottomPadInDp = padInDp;
		if(is_grid) {
			bottomPadInDp = bottomPadInDp+ 25;
		}
        Integer paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padInDp, context.getResources().getDisplayMetrics());
        Integer bottomPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomPadInDp, context.getResources().getDisplayMetrics());

        imgView.setPadding(paddingPx,paddingPx,paddingPx,bottomPaddingPx);
    }
}
