/*
 * Feeds an ExpandableListView from a list of ItemMenu: the group count and group rows come from
 * the list itself, and a group's children come from that item's getChildren(). Group rows and
 * child rows both go through one bind method that fills the same base_menu_item layout, so a
 * recycled view may have been either kind of row before. Ids are plain positions and hasStableIds
 * is false, so the list does not rely on them across data changes.
 */
package com.galrolin.caisse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.baseActivity.ItemMenu;
import com.galrolin.caisse.utils.ui.Fonts;

import java.util.List;

/**
 * Drawer menu: one group row per ItemMenu, its children below it. Group rows show their icon,
 * child rows keep the icon's space so their labels line up under the group's label.
 */
public class BaseMenuAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Kept by reference and read on every call, so changes to this list or to an item's children
     * show only after the list is told its data changed.
     */
    private List<ItemMenu> items;

    public BaseMenuAdapter(Context context, List<ItemMenu> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return items.get(groupPosition).getChildren().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Unique only within one group: child 0 of every group gets id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return bind(items.get(groupPosition), convertView, true);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return bind(items.get(groupPosition).getChildren().get(childPosition), convertView, false);
    }

    /**
     * Both branches below set the label and the icon on every call, because convertView may be a
     * recycled row of the other kind that still holds an old text or icon.
     */
    private View bind(ItemMenu item, View convertView, boolean isGroup) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.base_menu_item, null);
        }

        TextView label = convertView.findViewById(R.id.menu_item_label);
        Fonts.setHelveticaLight(label, context);
        // Items built from a plain text keep textResourceId at 0.
        if (item.getTextResourceId() != 0) {
            label.setText(item.getTextResourceId());
        } else {
            label.setText(item.getText());
        }

        ImageView icon = convertView.findViewById(R.id.menu_item_icon);
        if (isGroup && item.getIconResourceId() != 0) {
            icon.setImageResource(item.getIconResourceId());
            icon.setVisibility(View.VISIBLE);
        } else {
            // Clearing the drawable stops a reused group row's icon from showing on a child.
            // INVISIBLE rather than GONE keeps the icon's width, and this branch also covers a
            // group whose icon id is 0.
            icon.setImageDrawable(null);
            icon.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
