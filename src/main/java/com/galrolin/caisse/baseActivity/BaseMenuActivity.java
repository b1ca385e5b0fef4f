/*
 * Base for activities that show their own layout inside a left drawer holding a two-level
 * expandable menu. onCreate asks the subclass to fill menuItems, sets the drawer layout, inflates
 * the subclass layout into its frame and then wires the list, the adapter, the header and the menu
 * icon. Group and child clicks are resolved to ItemMenu entries and passed to the subclass's
 * onItemMenuClick. Helpers start the support email, the store rating page or any web page.
 */
package com.galrolin.caisse.baseActivity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.BaseMenuAdapter;
import com.galrolin.caisse.utils.ui.Fonts;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMenuActivity extends Activity implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
    /**
     * Top-level entries, each of which may hold child rows; fillMenu fills it before the adapter
     * reads it.
     */
    protected final List<ItemMenu> menuItems = new ArrayList<>();
    protected ExpandableListView listView;
    protected DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fillMenu has to run before initMenu so the adapter is built on a filled list.
        fillMenu();
        setContentView(R.layout.drawer_pos);
        // Passing frame_container as root attaches the subclass layout to it directly.
        View.inflate(this, getLayoutId(), findViewById(R.id.frame_container));
        initMenu();
    }

    protected abstract void fillMenu();

    /**
     * Returns the activity specific layout, inflated inside the menu frame
     * @return the layout resource id
     */
    protected abstract int getLayoutId();

    @Override
    protected void onResume() {
        super.onResume();

        // The drawer is closed on resume; post defers the check to a later run of the message
        // loop, after layout.
        ListView listView = findViewById(R.id.left_drawer);
        if (listView != null) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    if (isMenuOpen()) {
                        toggleMenu();
                    }
                }
            });
        }
    }

    protected void setHeader(int stringId) {
        TextView header = findViewById(R.id.header_blue_textview);
        if (header == null) {
            return;
        }
        header.setText(getString(stringId).toUpperCase());
        Fonts.setHelveticaLight(header, getApplicationContext());
    }

    private void initMenu() {
        drawerLayout = findViewById(R.id.drawer_layout);
        //listview contenant le menu du pos
        listView = findViewById(R.id.left_drawer);
        BaseMenuAdapter adapter = new BaseMenuAdapter(getApplicationContext(), menuItems);
        // Subclasses supply the header, which is added before setAdapter because older Android
        // versions refuse addHeaderView once an adapter is set.
        View headerView = getHeaderView();

        if (headerView != null) {
            listView.addHeaderView(headerView);
        }

        listView.setAdapter(adapter);
        // A null group indicator hides the default expand arrow.
        listView.setGroupIndicator(null);
        listView.setOnGroupClickListener(this);
        listView.setOnChildClickListener(this);

        ImageView icon = findViewById(R.id.menu_icon);

        if (icon != null) {
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleMenu();
                }
            });
        }
    }

    protected abstract View getHeaderView();

    private boolean isMenuOpen() {
        final ListView listView = findViewById(R.id.left_drawer);
        // drawerLayout is assigned in initMenu, so this method and toggleMenu work only after
        // onCreate.
        return drawerLayout.isDrawerOpen(listView);
    }

    protected void toggleMenu() {
        final ListView listView = findViewById(R.id.left_drawer);
        if (drawerLayout.isDrawerOpen(listView)) {
            // The drawer is closed by its left gravity and opened by passing the list view.
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            drawerLayout.openDrawer(listView);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        ItemMenu menu = menuItems.get(groupPosition).getChildren().get(childPosition);
        onItemMenuClick(menu);
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (menuItems.get(groupPosition).getClazz() != null) {
            onItemMenuClick(menuItems.get(groupPosition));
        }
        return false;
    }

    public abstract void onItemMenuClick(ItemMenu item);

    protected void launchEmailSupportIntent() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "support@vendor-pos.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Support POS");
        startActivity(intent);
    }

    protected void rateApp() {
        // The store app's market scheme is tried first; if no activity handles it, startActivity
        // throws ActivityNotFoundException and the store's web page is opened instead.
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName()));
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + getPackageName()));
            startActivity(rateIntent);
        }
    }

    protected void openWebPage(String url) {
        // There is no handler check here, so a URL that no app can open makes startActivity throw
        // ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
