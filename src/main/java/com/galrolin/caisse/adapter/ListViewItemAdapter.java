/*
 * Lists generic POS items (articles, categories, discounts and POS actions) with a name and an
 * icon, and filters them by text search. The adapter keeps two lists: list, which is shown and is
 * the caller's own list, and original, a private copy taken in the constructor and in
 * setGenericItems. filter clears list and refills it from original. original must therefore be
 * refreshed whenever the shown items are replaced, or filtering would bring back the old items.
 */
package com.galrolin.caisse.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.handlers.PosActionHandler;
import com.galrolin.caisse.helpers.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class ListViewItemAdapter extends BaseAdapter
{

    private List<GenericItem> list = new ArrayList<>();
    /**
     * Copy used as the source for filter; it is never displayed directly.
     */
    private List<GenericItem> original = new ArrayList<>();
    private Context appContext;


    public ListViewItemAdapter(Context appContext, List<GenericItem> list) {
        this.appContext = appContext;
        this.setOriginal(list);
        // list is the very object the caller passed, so filter clears and refills the caller's
        // list too.
        this.list = list;
    }

    protected void setOriginal(List<GenericItem> originalList){
        // A new ArrayList is made so that clearing list in filter leaves this copy intact.
        this.original = new ArrayList<>(originalList);
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        if(convertView == null)
        {
            convertView = View.inflate(appContext, R.layout.item_list_view, null);
        }

        final GenericItem item = this.list.get(position);
        TextView itemName = convertView.findViewById(R.id.item_name);

            // For POS actions the label comes from PosActionHandler.getTranslatedName; the raw
            // name is instead matched below to choose the icon.
            if(item.getType() != null
                    && item.getType().equals(GenericItem.TYPE.POS_ACTION)) {
            itemName.setText(PosActionHandler.getTranslatedName(item, appContext));
        } else { itemName.setText(item.getName());}

        ImageView imgViewItemPicture = convertView.findViewById(R.id.item_picture);

        if(GenericItem.TYPE.POS_ACTION == item.getType())
        {

            // The icon is chosen by the action's name; a name that matches none of these gets
            // ic_customer.
            int ic = R.drawable.ic_lib_remise;

            if(item.getName().equals("FREE_AMOUNT"))
                ic = R.drawable.ic_calc;
            else if(item.getName().equals("ADD_USER"))
                ic = R.drawable.ic_lib_customer;
            else if(item.getName().equals("REFUND_CLIENT"))
                ic = R.drawable.ic_cash_back;
            else if(item.getName().equals("EXPRESS_CB"))
                ic = R.drawable.ic_lib_cb;
            else if(item.getName().equals("EXPRESS_CASH"))
                ic = R.drawable.ic_lib_cash;
            else if(item.getName().equals("EXPRESS_CASH_NO_RENDER"))
                ic = R.drawable.ic_lib_pay_cash;
            else if(item.getName().equals("ARTICLES"))
                ic = R.drawable.ic_lib_product;
            else if(item.getName().equals("CATEGORIES"))
                ic = R.drawable.ic_lib_folder;
            else if(item.getName().equals("DISCOUNTS"))
                ic = R.drawable.ic_lib_remise;
            else
                ic = R.drawable.ic_customer;

            // Each built-in icon is decoded from resources and passed with the grey_items colour
            // to ImageHelper.getBitmap, then centred with the default padding.
            imgViewItemPicture.setImageBitmap(ImageHelper.getBitmap(BitmapFactory.decodeResource(appContext.getResources(), ic), appContext.getResources().getColor(R.color.grey_items)));
            imgViewItemPicture.setScaleType(ImageView.ScaleType.CENTER);
            ImageHelper.setDefaultPadding(appContext, imgViewItemPicture, false);
        }
        else if(GenericItem.TYPE.CUSTOM_CATEGORY == item.getType())
        {

            imgViewItemPicture.setImageBitmap(ImageHelper.getBitmap(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_lib_folder), appContext.getResources().getColor(R.color.grey_items)));
            imgViewItemPicture.setScaleType(ImageView.ScaleType.CENTER);
            ImageHelper.setDefaultPadding(appContext, imgViewItemPicture, false);
        }
        else if(GenericItem.TYPE.DISCOUNT == item.getType())
        {
            imgViewItemPicture.setImageBitmap(ImageHelper.getBitmap(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_lib_remise), appContext.getResources().getColor(R.color.grey_items)));
            imgViewItemPicture.setScaleType(ImageView.ScaleType.CENTER);
            ImageHelper.setDefaultPadding(appContext, imgViewItemPicture, false);
        }
        else
        {
            // Articles and any other type get their picture from ImageHelper.setGenericItemPhoto.
            ImageHelper.setGenericItemPhoto(this.appContext, item, imgViewItemPicture);
        }

        // Runs after setGenericItemPhoto, so articles are stretched to fill the view whatever
        // scale type that helper set.
        if(GenericItem.TYPE.ARTICLE == item.getType()){
            imgViewItemPicture.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        return convertView;
    }

    public void setGenericItems(List<GenericItem> list)
    {
        this.list = list;
        setOriginal(list);

        notifyDataSetChanged();
    }

    /**
     * Matching is a case-insensitive substring test on the name: "caf" keeps "Café" and "CAFE".
     * Items with no name never match, and a null or empty text restores every item from original.
     */
    public void filter(String text){
        this.list.clear();

        if(text == null || text.length() == 0)
        {
            this.list.addAll(original);
        }
        else{
            for(GenericItem item : this.original)
            {
                String name = item.getName();
                if(name != null &&
                        name.toLowerCase().contains(text.toLowerCase()))
                    this.list.add(item);
            }
        }


        this.notifyDataSetChanged();
    }


}
