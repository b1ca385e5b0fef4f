/*
 * Shows shops as labeled items, each label set in Helvetica Light, showing the shop's name and
 * carrying the shop's id in its tag. getItem returns the shop at a position, and every item id is
 * 0.
 */
package com.galrolin.caisse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.business.Shop;
import com.galrolin.caisse.utils.ui.Fonts;

import java.util.ArrayList;

public class ListViewShopAdapter extends BaseAdapter {

    private ArrayList<Shop> shops = new ArrayList<Shop>();
    /**
     * Used both to inflate rows and to load the label font.
     */
    private Context appContext;

    public ListViewShopAdapter(ArrayList<Shop> shops, Context appContext) {
        this.shops = shops;
        this.appContext = appContext;
    }

    @Override
    public int getCount() {
        return shops.size();
    }

    @Override
    public Object getItem(int position) {
        return shops.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(appContext, R.layout.shop_item, null);
        }

        TextView tvlabel = convertView.findViewById(R.id.grid_shop_item_label);

        // The font is applied on every bind, recycled views included.
        Fonts.setHelveticaLight(tvlabel, appContext);

        // The tag is overwritten on each bind, so it always holds the id of the shop now at this
        // position.
        tvlabel.setTag(this.shops.get(position).getId());
        tvlabel.setText(this.shops.get(position).getName());

        return convertView;
    }

}
