package com.galrolin.caisse.adapter;

import android.content.Context;

import com.galrolin.caisse.beans.business.Shop;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop grid of ChooseShopActivity: the shop_item cells of ListViewShopAdapter, each label
 * tagged with its shop id.
 */
public class GridViewShopAdapter extends ListViewShopAdapter {

    public GridViewShopAdapter(Context context, List<Shop> shops) {
        super(new ArrayList<Shop>(shops), context);
    }
}
