/*
 * Hosts a four-tab library of categories, articles, discounts and shortcuts backed by a ViewPager,
 * and keeps the action bar tabs and the pager in step in both directions. Static launchers store
 * the chosen page and the edit flag in static fields, and can add a target item as JSON in the
 * intent. onCreate decodes that item, builds the tabs and picks the first page from the item's
 * type, the static position, or the articles tab. Edit mode lives in the shared EditModeListener
 * state: entering it recolours the bar, refreshes the pages and restyles the shortcuts tab. The
 * static forceNoEditMode flag is cleared when the screen is left by home or back.
 */
package com.galrolin.caisse.fragment.pos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.TabPagerAdapterList;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.event.Listener;
import com.galrolin.caisse.helpers.EditGenericItemHelper;
import com.galrolin.caisse.listener.pos.EditModeListener;
import com.galrolin.caisse.listener.pos.NotifyEditModeListener;
import com.galrolin.caisse.listener.pos.OnLongClickGenericItemListListener;
import com.galrolin.caisse.utils.serialization.DeserializationHandler;
import com.galrolin.caisse.utils.ui.Fonts;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class GenericItemLibraryFragmentActivity extends AppCompatActivity
        implements OnLongClickGenericItemListListener, NotifyEditModeListener {

    /**
     * Static, so the value a launcher sets is read by the next instance created;
     * onCreateOptionsMenu enters edit mode when it is true.
     */
    public static Boolean editMode;
    /**
     * Page to open when no target item is passed. It stays set from one launch to the next.
     */
    public static Integer position;
    ActionBar actionBar;
    ActionBar.TabListener tabListener;
    Menu menu;
    Boolean isInitialized = false;
    ViewPager viewPager;
    TabPagerAdapterList tabAdapter;
    // The Main Tab
    ActionBar.Tab tabCategories, tabArticles, tabPosActions, tabDiscounts;
    private GenericItem genericItem;

    // Lance cette fragment et donne la position de la sélection

    public static void newInstance(Activity activity, Integer position, Boolean editMode) {
        // The statics are assigned after startActivity. This works because the new activity is
        // created later on the main thread, after this method has returned.
        Intent intentFragmentAutoMenu = new Intent(activity,
                GenericItemLibraryFragmentActivity.class);
        activity.startActivity(intentFragmentAutoMenu);
        GenericItemLibraryFragmentActivity.editMode = editMode;
        GenericItemLibraryFragmentActivity.position = position;

    }

    public static void newInstance(Activity activity, Integer position) {
        newInstance(activity, position, false);

    }

    public static void newInstanceInstanceInEditMode(Activity activity) {
        // Reuses whatever position the previous launch stored.
        newInstance(activity, position, true);
    }

    public static void newInstanceInstanceInEditModeWithTarget(Activity activity, Integer position, GenericItem target) {
        Intent intent = new Intent(activity, GenericItemLibraryFragmentActivity.class);
        // The item travels as Gson JSON under genericItemJson, and deserializeGenericItem needs
        // its type field to pick the concrete class.
        String genericItemJson = DeserializationHandler.gson.toJson(target);
        intent.putExtra("genericItemJson", genericItemJson);
        editMode = true;
        GenericItemLibraryFragmentActivity.position = position;
        activity.startActivity(intent);
    }

    public static void newInstanceWithTarget(Activity activity, GenericItem target) {
        Intent intent = new Intent(activity, GenericItemLibraryFragmentActivity.class);
        String genericItemJson = DeserializationHandler.gson.toJson(target);
        intent.putExtra("genericItemJson", genericItemJson);
        editMode = false;
        // Clearing position means the opening page depends only on the target's type.
        position = null;
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragmentactivity_menutab_custom_item);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("genericItemJson")) {
            // we check if it exists before reading it.
            deserializeGenericItem(intent.getStringExtra("genericItemJson"));
        }

        setupMenuTabActionBar();
        handleEvents();

    }

    private void deserializeGenericItem(String genericItemJson) {
        // Reads the type field first and upper-cases it to match an enum constant name, so
        // "article" becomes ARTICLE. Gson then builds the Java class that constant maps to. A type
        // with no matching constant makes valueOf throw IllegalArgumentException.
        JsonObject jsonObject = new JsonParser().parse(genericItemJson).getAsJsonObject();
        String typeString = jsonObject.get("type").getAsString().toUpperCase();
        GenericItem.TYPE type = GenericItem.TYPE.valueOf(typeString);
        this.genericItem = DeserializationHandler.gson.fromJson(jsonObject, type.getJavaClass());
    }

    private void setupMenuTabActionBar() {
        tabAdapter = new TabPagerAdapterList(getSupportFragmentManager());

        viewPager = findViewById(R.id.pager);
        // Swiping selects the matching action bar tab, whose listener sets the pager item again,
        // so tabs and pages stay aligned whichever one the user moves.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // when user do a swipe the selected tab change
                actionBar = getSupportActionBar();
                actionBar.setSelectedNavigationItem(position);

            }
        });

        viewPager.setAdapter(tabAdapter);
        actionBar = getSupportActionBar();

        //Enable Tabs on Action Bar
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        tabListener = new ActionBar.TabListener() {

            @Override
            public void onTabReselected(ActionBar.Tab tab,
                                        FragmentTransaction ft) {
            }

            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                viewPager.setCurrentItem(tab.getPosition());

                // Restyles every tab that has a custom view: the selected one in bold with
                // default_color, the others in the light Helvetica font with grey_menu.
                for (int i = 0; i < actionBar.getTabCount(); i++) {

                    // chargement du layout pour chaque onglet
                    ActionBar.Tab currentTab = actionBar.getTabAt(i);

                    if (currentTab.getCustomView() != null) {
                        TextView textView = currentTab.getCustomView()
                                .findViewById(R.id.text_view_menu_item);
                        if (i == tab.getPosition()) {
                            textView.setTypeface(Typeface.DEFAULT_BOLD);
                            textView.setTextColor(getResources().getColor(R.color.default_color));

                        } else {
                            textView.setTypeface(Typeface.DEFAULT);
                            Fonts.setHelveticaLight(textView, GenericItemLibraryFragmentActivity.this);
                            textView.setTextColor(getResources().getColor(R.color.grey_menu));
                        }
                    }

                }

            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

            }

        };

        // Setting tabs name
        tabCategories = actionBar.newTab()
                .setText("Dossiers")
                .setTabListener(tabListener);
        tabArticles = actionBar.newTab()
                .setText("Articles")
                .setTabListener(tabListener);
        tabDiscounts = actionBar.newTab()
                .setText("Discounts")
                .setTabListener(tabListener);
        tabPosActions = actionBar.newTab()
                .setText("Raccourcis")
                .setTabListener(tabListener);

        //tab custom swipe tabMenu
        tabCategories.setCustomView(R.layout.swipe_tab_menu_item);
        // Each tab shows a custom view whose text view holds the upper-cased string resource in
        // the light font until a tab is selected.
        TextView textViewCategories = tabCategories.getCustomView().findViewById(
                R.id.text_view_menu_item);
        textViewCategories.setText(getString(R.string.categories).toUpperCase());
        Fonts.setHelveticaLight(textViewCategories, this);

        tabArticles.setCustomView(R.layout.swipe_tab_menu_item);
        TextView textViewArticles = tabArticles.getCustomView().findViewById(
                R.id.text_view_menu_item);
        textViewArticles.setText(getString(R.string.articles).toUpperCase());
        Fonts.setHelveticaLight(textViewArticles, this);

        tabDiscounts.setCustomView(R.layout.swipe_tab_menu_item);
        TextView textViewDiscounts = tabDiscounts.getCustomView().findViewById(
                R.id.text_view_menu_item);
        textViewDiscounts.setText(getString(R.string.discounts).toUpperCase());
        Fonts.setHelveticaLight(textViewDiscounts, this);

        tabPosActions.setCustomView(R.layout.swipe_tab_menu_item);
        TextView textViewTabShortcut = tabPosActions.getCustomView().findViewById(
                R.id.text_view_menu_item);
        textViewTabShortcut.setText(getString(R.string.shortcuts).toUpperCase());
        Fonts.setHelveticaLight(textViewTabShortcut, this);


        // Adding Tabs
        actionBar.addTab(tabCategories);
        // Tabs are added in this order, so their indexes 0 to 3 are the ones used for the page
        // choice below and in the event listener.
        actionBar.addTab(tabArticles);
        actionBar.addTab(tabDiscounts);
        actionBar.addTab(tabPosActions);

        viewPager.setAdapter(tabAdapter);

        // we select the tab
        if (genericItem != null) {
            // A target item chooses the page from its type: DISCOUNT opens index 2, for example,
            // and any type not listed keeps the current page. The item is then registered with the
            // shared EditGenericItemHelper.
            switch (genericItem.getType()) {

                case CUSTOM_CATEGORY:
                    viewPager.setCurrentItem(0);
                    break;
                case ARTICLE:
                    viewPager.setCurrentItem(1);
                    break;
                case DISCOUNT:
                    viewPager.setCurrentItem(2);
                    break;
                case POS_ACTION:
                    viewPager.setCurrentItem(3);
                    break;
                default:
                    break;

            }
            EditGenericItemHelper.getInstance().registerItemToEdit(genericItem);
        } else if (position != null) {
            viewPager.setCurrentItem(position);
        } else {
            viewPager.setCurrentItem(1);
        }

        // We listen to the choose of tab event
        EventBus.getInstance().addOnlyOneListener("library.choose_tab", new Listener<String>() {

            @Override
            public void onEvent(String key, com.galrolin.caisse.event.Error error, String data) {
                // Maps the event payload to a page: "CATEGORIES" goes to 0, "ARTICLES" to 1 and
                // "DISCOUNTS" to 2. Any other string leaves the page as it is, so the shortcuts
                // tab can't be chosen this way.
                if (data.equals("CATEGORIES")) {
                    viewPager.setCurrentItem(0);
                } else if (data.equals("ARTICLES")) {
                    viewPager.setCurrentItem(1);
                } else if (data.equals("DISCOUNTS")) {
                    viewPager.setCurrentItem(2);
                }
            }
        });

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        setTitle("");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_library, menu);
        this.menu = menu;
        // The forced flag blocks edit mode here, but the check below still paints the bar
        // blue_edit.
        if (EditModeListener.getInstance().getState() && !EditModeListener.forceNoEditMode) {
            setEditMode();
        } else {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.default_black)));
        }

        if (EditModeListener.forceNoEditMode) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue_edit)));
        }

        isInitialized = true;

        // The launcher's flag is applied after the shared-state check, so a launch in edit mode
        // enters edit mode even when the shared state is off or the forced flag is set.
        if (editMode != null) {
            if (editMode) {
                setEditMode();
            }
        }
        return true;
    }

    private void handleEvents() {

    }

    @Override
    public void onLongClick() {
        // A long click enters edit mode once; later long clicks while it is on do nothing.
        if (!EditModeListener.getInstance().getState()) {
            setEditMode();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Leaving by the home button clears the forced flag, so the next screen starts without
            // it.
            EditModeListener.forceNoEditMode = false;
            finish();
            return true;
        }

        // Returning false leaves any other menu item to the system's normal handling.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back does the same clean-up, then passes the key on for the usual back handling.
            EditModeListener.forceNoEditMode = false;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void setEditMode() {
        // changeState is called only when the state actually changes, but the bar colour, the page
        // refresh and the tab styling below run on every call.
        if (!EditModeListener.getInstance().getState()) {
            EditModeListener.getInstance().changeState(true);
        }
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue_edit)));
        //display listView
        tabAdapter.notifyDataSetChanged();

        // Shrinks, unpads and greys the shortcuts tab label, whichever tab is selected.
        TextView text = tabPosActions.getCustomView().findViewById(
                R.id.text_view_menu_item);
        text.setTextSize(16);
        text.setPadding(0, 0, 0, 0);
        text.setTextColor(getResources().getColor(R.color.grey_menu));
    }

    @Override
    public void notifyEditMode() {
        // Lets other components switch this screen into edit mode through the
        // NotifyEditModeListener interface.
        setEditMode();

    }
}
