/*
 * Groups orders by day in an expandable list. Each group key is a day string in the stringFormat
 * pattern; getGroupView parses it back and shows it as a French weekday, day, month and year, and
 * each child row shows an order's time, its total with a currency symbol and its shop order
 * number. A group position is turned into a key by copying the sorted map's keys into an array on
 * every lookup, so groups follow the map's ascending key order. Ids are plain positions and
 * hasStableIds returns false.
 */
package com.galrolin.caisse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.order.Order;
import com.galrolin.caisse.helpers.CurrencyHelper;
import com.galrolin.caisse.helpers.StringHelper;
import com.galrolin.caisse.utils.NumberUtils;
import com.madrobot.text.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;

public class OrderExpandableListViewAdapter extends BaseExpandableListAdapter {

    /**
     * The three formatters are static and shared by every instance; Locale.FRANCE fixes French day
     * and month names.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "EEEE dd MMMM y", Locale.FRANCE);
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm",
            Locale.FRANCE);
    /**
     * Pattern of the group keys; any key that getGroupView parses must have been written in this
     * pattern.
     */
    public static SimpleDateFormat stringFormat = new SimpleDateFormat(
            "ddMMy", Locale.FRANCE);

    /**
     * Each key is a day string, mapped to the orders of that day.
     */
    private SortedMap<String, List<Order>> map;
    private Context context;

    public OrderExpandableListViewAdapter(SortedMap<String, List<Order>> map,
                                          Context context) {
        this.map = map;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return map.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Looks up the group's key by position, then counts that day's orders.
        String key = toArray()[groupPosition];
        return map.get(key).size();
    }

    /**
     * Builds a new array on each call; index i holds the i-th key in ascending order, so group 0
     * is the smallest key.
     */
    private String[] toArray() {
        return map.keySet().toArray(new String[map.size()]);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return toArray()[groupPosition];

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.map.get(toArray()[groupPosition]).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so the same id can name a different group or order once the map
        // changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(this.context,
                    R.layout.order_group_date_item, null);
        }

        String groupKey = (String) getGroup(groupPosition);
        Date date = null;
        try {
            // Turns the group key back into a date so it can be reformatted for display.
            date = stringFormat.parse(groupKey);
        } catch (ParseException e) {
            e.printStackTrace();

        }

        String dateString = dateFormat.format(date);
        // The formatted text is split on whitespace; with the pattern "EEEE dd MMMM y" the third
        // token is the month name, which is capitalized before the tokens are joined again with
        // single spaces.
        String[] datetokens = dateString.split("\\s+");
        datetokens[2] = StringHelper.ucFirst(datetokens[2]);

        ((TextView) convertView.findViewById(R.id.order_date))
                .setText(StringUtils.joinWithChar(datetokens, ' '));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.order_child_item,
                    null);
        }

        Order order = (Order) getChild(groupPosition, childPosition);
        TextView tvtime = convertView.findViewById(R.id.order_time);

        // Only the hour and minute are shown, because the group header already gives the day.
        tvtime.setText(timeFormat.format(order.getDate()));

        TextView tvamount = convertView
                .findViewById(R.id.order_amount);

        String currencySymbol;
        // Orders without a currency code fall back to the current currency symbol; the others use
        // the symbol of their own code.
        if (order.getCurrencyCode() == null) {
            currencySymbol = CurrencyHelper.currentCurrencySymbol(context);
        } else {
            currencySymbol = CurrencyHelper.getSymbolFromCode(order
                    .getCurrencyCode());
        }
        tvamount.setText(NumberUtils.formatFloat(order.getTotal(), 2)
                + currencySymbol);

        ((TextView) convertView.findViewById(R.id.order_id)).setText("#"
                + order.getShopOrderNumber());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row is selectable, so taps on an order reach the list's child click
        // handling.
        return true;
    }
}
