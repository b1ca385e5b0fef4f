/*
 * Runs the main cash-register screen: an item grid beside a cart. Grid and cart taps reach
 * stateChanged(GenericItem, Integer) through singleton listeners. In edit mode a tap opens the
 * item's edit dialog or places the item in the grid. Otherwise it adds to the cart, runs a POS
 * action, or opens a category or discount dialog. Dialogs triggered while the activity is paused
 * are queued in pendingEvents and replayed in onResume. On each created order, a bus listener
 * prints the receipt when a printer is attached, saves the quantity-change records gathered since
 * the last order, and shows the success message.
 */
package com.galrolin.caisse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.galrolin.caisse.asyncs.callback.EntityCallback;
import com.galrolin.caisse.baseActivity.BaseMenuPosActivity;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.beans.article.CustomCategory;
import com.galrolin.caisse.beans.article.Discount;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.beans.dto.PosSessionStatusDto;
import com.galrolin.caisse.beans.dto.TracabilityDto;
import com.galrolin.caisse.beans.utils.CustomGenericItemListener;
import com.galrolin.caisse.beans.utils.GenericItemDialogManager;
import com.galrolin.caisse.beans.utils.PosAction;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.event.Listener;
import com.galrolin.caisse.event.type.OrderCreatedEvent;
import com.galrolin.caisse.fragment.CustomDialogFragment;
import com.galrolin.caisse.fragment.pos.CustomGridFragment;
import com.galrolin.caisse.fragment.pos.GenericItemLibraryFragmentActivity;
import com.galrolin.caisse.fragment.pos.PosActionsDialog.FreeAmountDialogFragment;
import com.galrolin.caisse.fragment.pos.PosActionsDialog.PosSessionOpenDialogFragment;
import com.galrolin.caisse.fragment.pos.cart.CartFragment;
import com.galrolin.caisse.fragment.pos.editDialog.ArticleEditDialogFragment;
import com.galrolin.caisse.fragment.pos.editDialog.CustomCategoryEditDialogFragment;
import com.galrolin.caisse.fragment.pos.editDialog.DiscountEditDialogFragment;
import com.galrolin.caisse.fragment.pos.list.SearchGenericItemDialogFragment;
import com.galrolin.caisse.fragment.pos.listDialog.CategoryArticlesListDialogFragment;
import com.galrolin.caisse.fragment.pos.listDialog.DiscountArticlesListDialogFragment;
import com.galrolin.caisse.handlers.PosActionHandler;
import com.galrolin.caisse.helpers.ImageHelper;
import com.galrolin.caisse.listener.pos.EditModeListener;
import com.galrolin.caisse.listener.pos.ItemChangedListener;
import com.galrolin.caisse.repository.OrderRepository;
import com.galrolin.caisse.repository.PosSessionRepository;
import com.galrolin.caisse.repository.TracabilityActionRepository;
import com.galrolin.caisse.utils.PrinterUtils;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.cache.MemoryCache;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class POSActivity extends BaseMenuPosActivity
    implements
    SearchView.OnQueryTextListener,
    MenuItem.OnActionExpandListener,
    CustomGenericItemListener.OnCustomStateListener,
    EditModeListener.OnEditModeStateListener,
    ItemChangedListener.OnItemChangedListener
{
    private CartFragment cartFragment;
    private CustomGridFragment customGridFragment;
    private PosSessionRepository sessionRepository;

    private Menu menu;
    /**
     * True while the search action view is expanded; the back key collapses it before doing
     * anything else.
     */
    private Boolean globalSearchOn = false;
    private OrderRepository orderRepository;
    /**
     * Keyed by event name, so only the latest queued item per key is kept. Articles needing a
     * manual amount and dialog POS actions share one key, so a later tap replaces an earlier one.
     */
    private Map<String, Object> pendingEvents = new HashMap<>();
    private Boolean isPaused = false;
    /**
     * Held in a field so onDestroy can remove this exact instance from the bus.
     */
    private Listener<OrderCreatedEvent> onOrderCreatedListener = new Listener<OrderCreatedEvent>() {
        @Override
        public void onEvent(String event, com.galrolin.caisse.event.Error error, final OrderCreatedEvent value)
        {
            // The id is copied to a final local so the asynchronous printer callback can use it
            // after this method returns.
            final int orderId = value.order.getId();

            if(PrinterUtils.isPrinterAttached(POSActivity.this)) {
                PrinterUtils.runPrintReceiptOrderSequence(POSActivity.this, new ReceiveListener() {
                    @Override
                    public void onPtrReceive(Printer printerObj, int code, PrinterStatusInfo status, String printJobId)
                    {
                        PrinterUtils.onPtrReceive(printerObj, code, status,
                                printJobId, getApplicationContext(), POSActivity.this);
                        // Runs in each printer result callback, so the order's print count rises
                        // once per callback received.
                        POSActivity.this.orderRepository.incrementPrintCount(orderId);
                    }
                }, value.order, true);
            }

            // Quantity changes gathered from cart.update_quantity events are saved against this
            // order, then cleared so the next order starts with none.
            if(POSActivity.this.tracabilities.size() > 0) {
                (new TracabilityActionRepository(POSActivity.this)).
                        saveTracabilities(POSActivity.this.tracabilities, value.order);
                POSActivity.this.tracabilities.clear();
            }

            if(value.successMessage != null) {
                Toast.makeText(POSActivity.this, value.successMessage, Toast.LENGTH_SHORT).show();
            }
        }
    };
    private PosActionHandler posActionHandler;
    private List<TracabilityDto> tracabilities = new ArrayList<>();

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_pos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.cartFragment = new CartFragment();

        this.customGridFragment = new CustomGridFragment();

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.custom_grid_fragment, this.customGridFragment)
                    .add(R.id.cart_fragment, this.cartFragment)
                    .commit();
        } else {
            // On recreation the fragment manager restores the grid and the cart; these are used.
            this.customGridFragment = (CustomGridFragment) getFragmentManager().findFragmentById(R.id.custom_grid_fragment);
            this.cartFragment = (CartFragment) getFragmentManager().findFragmentById(R.id.cart_fragment);
        }

        // These singletons route grid and cart events to this activity, and edit mode is forced
        // off so the screen always starts in sale mode.
        CustomGenericItemListener.getInstance().setListener(this);

        EditModeListener.getInstance().setListener(this);
        EditModeListener.getInstance().changeState(false);

        ItemChangedListener.getInstance().setListener(this);

        ImageLoader
                .getInstance()
                .init(ImageHelper.getDefaultConfig(this));

        // The repository must exist before checkSession runs, since the status request goes
        // through it.
        this.sessionRepository = new PosSessionRepository(this);

        checkSession();

        this.orderRepository = new OrderRepository(this);

        SessionManager.saveLocation(getApplicationContext(), getClass());

        this.posActionHandler = new PosActionHandler(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        warmupCache();

        handleEvents();
    }

    private void warmupCache()
    {
        // Receipt info is cached only when a printer MAC address is stored; MemoryCache.clear in
        // logoutShopEmployee drops it again.
        if(SessionManager.getPrinterMacAddress(this) != null) {
            MemoryCache.put("RECEIPT_INFO", SessionManager.getReceiptInfo(this));
        }
    }

    private void checkSession()
    {
        this.sessionRepository.getStatus(new EntityCallback<PosSessionStatusDto>()
        {
            @Override
            public void onSuccess(PosSessionStatusDto status)
            {
                // Only a CLOSED status opens the session-opening dialog, which gets the same
                // repository to open the session; errors are ignored.
                if(status.status.equals(PosSessionStatusDto.Status.CLOSED)) {
                    PosSessionOpenDialogFragment dialog = new PosSessionOpenDialogFragment();
                    dialog.setRepository(sessionRepository);
                    dialog.show(getFragmentManager(), "opening_closure_dialog_fragment");
                }
            }

            @Override
            public void onError(String message)
            {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pos, menu);
        this.menu = menu;

        // In edit mode search is hidden and the bar turns blue; invalidateOptionsMenu in
        // stateChanged(Boolean) rebuilds this when the mode flips.
        if(EditModeListener.getInstance().getState()) {
            menu.findItem(R.id.action_search).setVisible(false);
            getActionBar().setBackgroundDrawable(
                    new ColorDrawable(getResources().getColor(R.color.blue_edit)));
        } else {
            menu.findItem(R.id.action_search).setVisible(true);
            getActionBar().setBackgroundDrawable(
                    new ColorDrawable(getResources().getColor(R.color.default_black)));
        }

        // logo
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(false);
        setTitle("");
        getActionBar().setIcon(R.drawable.menu_icone);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                toggleMenu();
                return true;
            case R.id.action_change_shopemployee:
                logoutShopEmployee();
                return true;
            case R.id.action_empty_cart:
                // The empty-cart record is built before emptyCart, because it reads the current
                // items; an already empty cart records nothing.
                if(this.cartFragment.getGenericItems().size() > 0) {
                    (new TracabilityActionRepository(this)).
                            saveTracability(TracabilityDto.buildEmptyCart(this.cartFragment.getGenericItems()));
                }
                this.cartFragment.emptyCart();
                return true;
            case R.id.action_search:
                (new SearchGenericItemDialogFragment())
                        .show(getFragmentManager(), "search");
                return true;
            case R.id.list_all_items:
                GenericItemLibraryFragmentActivity.newInstance(this, null);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        Log.v("Search text", newText);
        // Any text change, including clearing it, reveals the global search view; it is hidden
        // again on collapse.
        findViewById(R.id.global_search).setVisibility(View.VISIBLE);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem listAllItems = menu.findItem(R.id.list_all_items);

        // The full item library entry is hidden in edit mode and shown otherwise.
        if (EditModeListener.getInstance().getState()) {
            listAllItems.setVisible(false);
        } else {
            listAllItems.setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item)
    {
        globalSearchOn = true;

        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item)
    {
        this.findViewById(R.id.global_search).setVisibility(View.GONE);
        globalSearchOn = false;

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // On back, an open search is closed first; otherwise edit mode is left; only when neither
        // applies does the default handling run.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(globalSearchOn) {
                hideGlobalSearchView();
                return false;
            } else if(EditModeListener.getInstance().getState()) {
                EditModeListener.getInstance().changeState(false);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void hideGlobalSearchView()
    {
        // Relies on menu having been stored by onCreateOptionsMenu. The query is reset to an empty
        // string without submitting it.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.collapseActionView();
        ((SearchView) searchItem.getActionView()).setQuery("", false);
        findViewById(R.id.global_search).setVisibility(View.GONE);
        globalSearchOn = false;
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        this.isPaused = true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        this.isPaused = false;

        // Queued dialogs are replayed before the grid refresh, now that the activity is in the
        // foreground and dialogs can be shown.
        handlePendingEvents();

        this.customGridFragment.refreshGrid();
    }

    private void logoutShopEmployee()
    {
        logoutShopEmployee(this);
    }

    /**
     * Static so other activities can log out the same way: it clears the employee and the memory
     * cache, opens the employee chooser and finishes the calling activity.
     */
    public static void logoutShopEmployee(Activity ctx)
    {
        SessionManager.saveShopEmployee(null, ctx);
        MemoryCache.clear();
        ctx.startActivity(new Intent(ctx, ChooseEmployeesActivity.class));
        ctx.finish();
    }

    /**
     * Position null means a tap on an item; a non-null position places the item at that grid slot
     * in either mode. Setting forceNoEditMode makes an edit-mode tap behave as a normal tap. A
     * null edit state returns at once, skipping the flag reset and refresh at the end.
     */
    @Override
    public void stateChanged(GenericItem item, Integer position)
    {
        Boolean isEditMode = EditModeListener.getInstance().getState();

        if(isEditMode == null) {
            return;
        }

        if(isEditMode && !EditModeListener.forceNoEditMode) {
            if(position == null) {
                // No grid position: open the item's edit dialog
                if (item.is(GenericItem.TYPE.POS_ACTION)) {
                    (new GenericItemDialogManager(this, item)).show();
                } else {
                    // Types other than these three leave the dialog null, so nothing is shown; the
                    // type name serves as the fragment tag.
                    CustomDialogFragment dialogFragment = null;

                    switch (item.getType()) {
                        case ARTICLE:
                            dialogFragment = ArticleEditDialogFragment.newInstance(item.getId())
                                                        .setSetUpCrudListener(true);
                            break;
                        case DISCOUNT:
                            dialogFragment = DiscountEditDialogFragment.newInstance(item.getId())
                                                        .setSetUpCrudListener(true);
                            break;
                        case CUSTOM_CATEGORY:
                            dialogFragment = CustomCategoryEditDialogFragment.newInstance(item.getId())
                                                        .setSetUpCrudListener(true);
                            break;
                    }

                    if (dialogFragment != null) {
                        dialogFragment.show(getFragmentManager(), item.getType().toString());
                    }
                }
            } else {
                this.customGridFragment.addToGrid(item, position);
            }
        } else {
            // A null item is ignored here, while the edit-mode branch above uses the item without
            // checking.
            if(item != null) {
                if(position == null) {
                    // Normal !isEditMode behavior

                    // Can be added in cart ?
                    if (item.canBeInCart()) {
                        if(item.isArticle()) {
                            final Article article = (Article)item;

                            // A paused activity must not show the amount dialog, so the article is
                            // queued for handlePendingEvents; articles with a fixed price never
                            // need the dialog and are added right away.
                            if (article.needManualAmount() && this.isPaused) {
                                this.pendingEvents.put("no_edit_mode.show_free_amount_dialog", item);
                            } else {
                                handleArticleToCart(article);
                            }
                        } else {
                            this.cartFragment.addItem(item);
                        }
                    } else if(item.getType().equals(GenericItem.TYPE.POS_ACTION)) {
                        PosAction posAction = (PosAction)item;
                        // Only POS actions that open a dialog are deferred while paused; others
                        // run at once against the current cart items.
                        if(this.posActionHandler.isDialog(posAction) && this.isPaused) {
                            this.pendingEvents.put("no_edit_mode.show_free_amount_dialog", item);
                        } else {
                            this.posActionHandler.handleNoEditMode(posAction, this.cartFragment.getGenericItems());
                        }
                    } else if (item.getType().equals(GenericItem.TYPE.CUSTOM_CATEGORY)) {
                        // show custom category
                        if(!isDestroyed()) {
                            CategoryArticlesListDialogFragment categoryDialog = new CategoryArticlesListDialogFragment();
                            categoryDialog.fromCustomCategory((CustomCategory) item);
                            categoryDialog.show(getFragmentManager(), "CategoryArticlesListDialogFragment");
                        }
                    } else if(item.getType().equals(GenericItem.TYPE.DISCOUNT)) {
                        // show discount
                        if(!isDestroyed()) {
                            DiscountArticlesListDialogFragment discountDialog = new DiscountArticlesListDialogFragment();
                            discountDialog.setDiscount((Discount) item);
                            discountDialog.show(getFragmentManager(), "DiscountArticlesListDialogFragment");
                        }
                    }
                } else {
                    this.customGridFragment.addToGrid(item, position);
                }
            }
        }
        // The override flag lasts for one tap only: it is reset, and the grid refreshed, after
        // every handled tap.
        EditModeListener.forceNoEditMode = false;
        this.customGridFragment.refreshGrid();
    }

    /**
     * Fixed-price articles go straight into the cart. For manual-amount articles the dialog sets
     * the price: validating 3.5 sets the article's price to 3.5, adds it and closes the dialog,
     * while validating 0 leaves the dialog open and adds nothing.
     */
    private void handleArticleToCart(final Article article)
    {
        if(!article.needManualAmount()) {
            this.cartFragment.addItem(article);
            return;
        }

        final FreeAmountDialogFragment freeAmountDialogFragment = new FreeAmountDialogFragment();
        freeAmountDialogFragment.setFreeAmount(article);
        freeAmountDialogFragment.setValidateTextId(R.string.validate);
        freeAmountDialogFragment.setListener(new FreeAmountDialogFragment.FreeAmountListener() {

            @Override
            public void onFreeAmountValidated(float amount)
            {
                if (amount > 0) {
                    article.setPrice(amount);
                    POSActivity.this.cartFragment.addItem(article);
                    freeAmountDialogFragment.dismiss();
                }
            }
        });
        freeAmountDialogFragment.show(POSActivity.this.getFragmentManager(), "freeAmountDialogFragmentVariable");
    }

    @Override
    public void stateChanged(Boolean mode)
    {
        // Invalidating the menu makes it be rebuilt, updating search visibility, bar colour and
        // the library entry for the new mode.
        invalidateOptionsMenu();

        if(mode) {
            this.customGridFragment.setEditMode();
            this.cartFragment.setEditMode();
        } else {
            this.customGridFragment.cancelEditMode();
            this.cartFragment.cancelEditMode();
        }
    }

    @Override
    public void changed(GenericItem item)
    {
        // Both panes are updated so a changed item shows the same data in the grid and in the
        // cart.
        this.customGridFragment.refreshGrid();
        this.cartFragment.updateCartItem(item);
    }

    @Override
    public void deleted(GenericItem item)
    {
        this.customGridFragment.refreshGrid();
        this.cartFragment.removeCartItem(item);
    }

    private void handlePendingEvents()
    {
        // Each queued item is handled according to its type. Non-article items under this key are
        // treated as POS actions. The map is cleared after the loop rather than during it, so
        // iteration never sees a concurrent change.
        if(this.pendingEvents.isEmpty()) {
            return;
        }

        String key;
        Iterator<String> iterator = this.pendingEvents.keySet().iterator();
        while(iterator.hasNext()) {
            key = iterator.next();

            if(key.equals("no_edit_mode.show_free_amount_dialog")) {
                GenericItem item = (GenericItem)this.pendingEvents.get(key);

                if(item.isArticle()) {
                    handleArticleToCart((Article)item);
                } else {
                    this.posActionHandler.handleNoEditMode((PosAction)item, this.cartFragment.getGenericItems());
                }
            }
        }

        this.pendingEvents.clear();
    }

    private void handleEvents()
    {
        EventBus.getInstance().addOnlyOneListener("cart.empty_cart", new Listener() {
            @Override
            public void onEvent(String event, com.galrolin.caisse.event.Error error, Object value)
            {
                POSActivity.this.cartFragment.emptyCart();
            }
        });
        EventBus.getInstance().addOnlyOneListener("general.hide_keyboard", new Listener() {
            @Override
            public void onEvent(String event, com.galrolin.caisse.event.Error error, Object value)
            {
                hideKeyboard();
            }
        });

        EventBus.getInstance().addOnlyOneListener("cart_fragment.detached", new Listener() {
            @Override
            public void onEvent(String event, com.galrolin.caisse.event.Error error, Object value)
            {
            }
        });

        // The field instance is registered so the same reference can be removed in onDestroy.
        EventBus.getInstance().addOnlyOneListener("order.created", onOrderCreatedListener);

        EventBus.getInstance().addOnlyOneListener("cart.update_quantity", new Listener() {
            @Override
            public void onEvent(String event, com.galrolin.caisse.event.Error error, Object value)
            {
                // The value is expected to be a map with "article" and "previousQuantity" entries.
                // The record is only stored here and is saved with the next created order.
                Map<String, Object> map = (HashMap<String, Object>)value;
                POSActivity.this.tracabilities.add(TracabilityDto.buildUpdateQuantity((Article)map.get("article"),
                        (Integer)map.get("previousQuantity")));
            }
        });
    }

    private void hideKeyboard()
    {
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Removing this listener stops the bus from delivering created orders to a destroyed
        // activity.
        EventBus.getInstance().remove("order.created", onOrderCreatedListener);
    }
}
