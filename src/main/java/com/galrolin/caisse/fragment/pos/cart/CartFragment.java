/*
 * Holds the point-of-sale cart as a list of items and keeps its screen in step with it. Barcode
 * scans, taps and events from the quantity dialog change that list, and after each change
 * updateArticleListView drops lines whose quantity fell to zero and recomputes the total shown on
 * the checkout button, and the adapter is told to redraw. Articles come first and a discount line
 * is kept last, which addToItems and updateCartItem rely on. The fragment is retained, so the list
 * outlives a recreated view. Checkout sends the list as JSON to SaleActivity with the chosen sale
 * option, and a tap on the option label cycles that option.
 */
package com.galrolin.caisse.fragment.pos.cart;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrolin.caisse.R;
import com.galrolin.caisse.SaleActivity;
import com.galrolin.caisse.adapter.ListViewCartAdapter;
import com.galrolin.caisse.asyncs.callback.EntityCallback;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.beans.article.Discount;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.beans.business.Shop;
import com.galrolin.caisse.beans.order.SaleOption;
import com.galrolin.caisse.event.Error;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.event.Listener;
import com.galrolin.caisse.helpers.CurrencyHelper;
import com.galrolin.caisse.helpers.SaleOptionHelper;
import com.galrolin.caisse.listener.pos.BarcodeTextWatcher;
import com.galrolin.caisse.listener.pos.EditModeListener;
import com.galrolin.caisse.utils.NumberUtils;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.ui.Fonts;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CartFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ListView cartListView;
    private ListViewCartAdapter adapter;

    private EditText barcodeInput;
    private TextView labelSaleOption;
    private SaleOption saleOption;
    /**
     * Cart lines in display order: articles first, then the discount line, which addToItems keeps
     * last. Lines are matched by id, type and price, and each line object carries its own count as
     * its quantity.
     */
    private List<GenericItem> genericItems = new ArrayList<GenericItem>();
    /**
     * Null until onCreateView runs; updateArticleListView checks it before touching the checkout
     * button.
     */
    View rootView;

    public CartFragment() {
        // Kept with its cart when the screen is recreated (a rotation).
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_cart, null, false);
        // A new view starts an empty cart, unless it is the view of a recreated screen.
        if (savedInstanceState == null) genericItems = new ArrayList<>();
        cartListView = rootView.findViewById(R.id.list_view_cart);
        cartListView.setOnItemClickListener(this);

        labelSaleOption = rootView.findViewById(R.id.label_sale_option);

        rootView.findViewById(R.id.end_edit_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditModeListener.getInstance().changeState(false);
            }
        });
        // The adapter is built over the cart list; each change made below is followed by
        // notifyDataSetChanged.
        this.adapter = new ListViewCartAdapter(getActivity(), genericItems);
        cartListView.setAdapter(adapter);

        Button checkoutButton = rootView.findViewById(R.id.cart_checkout);
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty cart does not open a sale.
                if (genericItems.isEmpty())
                    return;
                Intent intent = new Intent(getActivity(), SaleActivity.class);

                // The whole cart travels as JSON under "cart"; the sale option id is added only
                // when one is chosen, so the intent may carry no "saleOption" extra.
                intent.putExtra("cart", new Gson().toJson(genericItems));
                if (saleOption != null)
                    intent.putExtra("saleOption", saleOption.getId());

                startActivity(intent);
            }
        });

        Fonts.setHelveticaLight(checkoutButton, getActivity());
        Fonts.setHelveticaLight(rootView.findViewById(R.id.end_edit_mode), getActivity());
        handleEvents();
        String currencySymbol = CurrencyHelper.currentCurrencySymbol(getActivity());

        checkoutButton = rootView.findViewById(R.id.cart_checkout);
        checkoutButton.setText("0 " + currencySymbol);

        barcodeInput = rootView.findViewById(R.id.barcode_input);
        // Focus stays on the barcode field so typed codes land there, while TYPE_NULL keeps the
        // soft keyboard from opening.
        barcodeInput.setFocusableInTouchMode(true);
        barcodeInput.requestFocus();
        barcodeInput.setInputType(InputType.TYPE_NULL);

        // A found article is counted into the cart. The field is cleared on success, on failure
        // and when a lookup starts, so each code starts from an empty field.
        barcodeInput.addTextChangedListener(new BarcodeTextWatcher(new EntityCallback<Article>() {
            @Override
            public void onSuccess(Article article) {
                addItem(article);
                barcodeInput.setText("");
            }

            @Override
            public void onError(String errorMessage) {
                Toast.makeText(
                        getActivity(),
                        "Code-barre non trouvé",
                        Toast.LENGTH_SHORT
                ).show();
                barcodeInput.setText("");
            }
        }, getActivity(), new BarcodeTextWatcher.OnStartRequestListener() {
            @Override
            public void onStartRequest() {
                barcodeInput.setText("");
            }
        }));


        labelSaleOption.setOnClickListener(this);
        updateLabelOption();
        // The kept cart of a recreated screen shows its total again.
        if (savedInstanceState != null) updateArticleListView();
        return rootView;
    }

    @Override

    public void onDetach()
    {
        super.onDetach();

        try {
            // Clears Fragment's private mChildFragmentManager field through reflection once
            // detached. If the field is absent or not writable, the exception is swallowed and
            // detaching goes on.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {

        } catch (IllegalAccessException e) {
        }
    }

    private void handleEvents() {
        // These listeners go on the shared bus, each replacing the one of an earlier view. The
        // quantity dialog fires both events.
        EventBus.getInstance().addOnlyOneListener("cart.update_view", new Listener() {
            @Override
            public void onEvent(String event, Error error, Object object) {
                updateArticleListView();
                adapter.notifyDataSetChanged();
            }
        });

        EventBus.getInstance().addOnlyOneListener("cart.remove_item", new Listener<GenericItem>() {
            @Override
            public void onEvent(String event, Error error, GenericItem item) {
                removeCartItem(item);
            }
        });
    }

    /**
     * New lines go before the discount line when one exists, so it stays last; for example, with
     * [A, B, discount], adding C gives [A, B, C, discount].
     */
    private void addToItems(GenericItem item) {
        if (hasDiscount())
            genericItems.add(genericItems.size() - 1, item);
        else
            genericItems.add(item);
    }

    /**
     * Counts one more unit of item. A matching line (see getCartItem) has its quantity raised;
     * otherwise item itself is inserted and raised from its current quantity, so an item at 0
     * enters with 1. When the fragment is not attached, the add is dropped and
     * "cart_fragment.detached" is dispatched instead.
     */
    public void addItem(GenericItem item) {

        if (!isAdded()) {
            EventBus.getInstance().dispatch("cart_fragment.detached");
            return;
        }

        GenericItem itemFromCart;

        itemFromCart = getCartItem(item);

        if (itemFromCart == null) {
            addToItems(item);
            itemFromCart = item;
        }

        itemFromCart.setQuantity(itemFromCart.getQuantity() + 1);

        // Only articles bring their discount along; the discount line added through handleDiscount
        // is not an article, so the recursion stops after one step.
        if (itemFromCart.isArticle())
            handleDiscount(itemFromCart);


        updateArticleListView();

        adapter.notifyDataSetChanged();
    }

    /**
     * Adds the article's discount as its own line only when the cart has no discount yet, so a
     * second discounted article adds and counts no further discount.
     */
    private void handleDiscount(GenericItem itemAdded) {
        Article article = (Article) itemAdded;

        Discount discount = article.getDiscount();
        if (discount != null && !hasDiscount()) {
            addItem(discount);
        }
    }

    /**
     * Returns the first discount line found from the top, or null when the cart has none.
     */
    private Discount getDiscount() {
        for (GenericItem item : genericItems) {
            if (item.isDiscount())
                return (Discount) item;
        }
        return null;
    }

    private boolean hasDiscount() {
        return getDiscount() != null;
    }

    /**
     * Finds the line with the same id, type and price. Lines with a null id never match, and the
     * same article at two prices makes two lines.
     */
    private GenericItem getCartItem(GenericItem item) {
        for (GenericItem itemFromCart : genericItems) {
            if (itemFromCart.getId() != null && itemFromCart.getId().equals(item.getId())
                    && itemFromCart.getType().equals(item.getType())
                    && itemFromCart.getPrice().equals(item.getPrice())
                    ) {
                return itemFromCart;
            }
        }

        return null;
    }

    /**
     * Puts sameItem in place of every line with the same id (null ids match each other) and the
     * same type, ignoring price, and carries the old line's quantity onto it. List.set does not
     * change the list size, so the for-each loop can go on.
     */
    private void replaceCartItem(GenericItem sameItem) {
        Integer index = 0;
        for (GenericItem item : genericItems) {
            if ((item.getId() == null ? sameItem.getId() == null : item.getId().equals(sameItem.getId()))
                    && item.getType().equals(sameItem.getType())) {
                Integer currentQuantity = genericItems.get(index).getQuantity(); //keep old value
                sameItem.setQuantity(currentQuantity);
                genericItems.set(index, sameItem);
            }
            index++;
        }
    }

    /**
     * Prunes lines whose quantity is zero or less, sums price times quantity over the rest, takes
     * off the adapter's discount total and shows the result on the checkout button. Example: 2
     * units at 1.50 and 1 unit at 3.00 give 6.00; a discount total of 0.50 leaves 5.50, formatted
     * with two decimals and followed by the currency symbol.
     */
    private void updateArticleListView() {
        Float total = 0f;
        List<Integer> indexesToRemove = new ArrayList<>();

        Integer index = 0;

        for (GenericItem item : genericItems) {

            // Indexes are collected here rather than removed, since removing inside the for-each
            // loop would break the iteration.
            if (item.getQuantity() <= 0)
                indexesToRemove.add(index);
            else {
                total += item.getPrice() * item.getQuantity();
            }

            index++;
        }


        // remove from the end so the remaining indexes stay valid
        for (int i = indexesToRemove.size() - 1; i >= 0; i--)
            genericItems.remove(indexesToRemove.get(i).intValue());

        // Without a view only the pruning is done and no total is shown.
        if (rootView == null) {
            return;
        }

        total = total - adapter.calcTotalDiscount();
        total = NumberUtils.scale(total);

        String currencySymbol = CurrencyHelper.currentCurrencySymbol(getActivity());
        Button checkoutButton = rootView.findViewById(R.id.cart_checkout);

        String checkoutText = NumberUtils.formatFloat(total, 2) + " " + currencySymbol;
        // An empty cart shows zero, with no space before the symbol, and disables checkout.
        if (genericItems.isEmpty()) {
            checkoutText = "0" + currencySymbol;
            checkoutButton.setEnabled(false);
        } else {
            checkoutButton.setEnabled(true);
        }

        checkoutButton.setText(checkoutText);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A discount line opens the list of discounts for the whole cart. Any other line opens the
        // quantity dialog on that very item object, which edits it in place and reports back
        // through the event bus.
        GenericItem item = genericItems.get(position);


        if (item.isDiscount()) {
            EditCartDiscountDialogFragment dialog = new EditCartDiscountDialogFragment();
            dialog.setItems(genericItems);
            dialog.show(getFragmentManager(), "EditCartDiscountDialogFragment");
        } else {
            EditCartItemDialogFragment dialog = new EditCartItemDialogFragment();
            dialog.setItem(item);
            dialog.show(getFragmentManager(), "EditCartItemDialogFragment");
        }
    }

    /**
     * Swaps the activity's cart layout for its edit layout; both views are looked up in the
     * activity, not in this fragment's view.
     */
    public void setEditMode() {
        if (!isAdded())
            return;

        getActivity().findViewById(R.id.edit_layout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.cart_layout).setVisibility(View.GONE);

    }

    public void cancelEditMode() {
        // A fragment restored on recreation has no view yet: there is nothing to switch back.
        if (!isAdded() || getView() == null)
            return;

        getActivity().findViewById(R.id.edit_layout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.cart_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Puts item in place of its matching line while keeping that line's quantity. When item is a
     * discount, each article carrying a discount with the same id is given the new discount
     * object.
     */
    public void updateCartItem(GenericItem item) {
        if (!isAdded())
            return;

        GenericItem sameItem = getCartItem(item);

        if (sameItem != null)
            replaceCartItem(item);

        if (item.isDiscount()) {
            for (GenericItem itemFromCart : genericItems) {
                // The return ends the whole method at the first non-article line, because articles
                // are listed before the discount.
                if (!itemFromCart.isArticle()) //article are all grouped at top and discount at bottom
                    return;

                Article article = (Article) itemFromCart;
                if (article.getDiscount() != null && article.getDiscount().getId().equals(item.getId())) {
                    article.setDiscount((Discount) item);
                    adapter.notifyDataSetChanged();
                    updateArticleListView();
                }
            }
        }

        updateArticleListView();

        adapter.notifyDataSetChanged();
    }

    /**
     * Drops the line matching item and zeroes item's quantity. When no article with a discount
     * remains, the discount line is removed by a second call.
     */
    public void removeCartItem(GenericItem item) {
        GenericItem sameItem = getCartItem(item);

        if (sameItem != null) {
            item.setQuantity(0);
            genericItems.remove(item);

            if (!stillArticlesWithDiscount() && hasDiscount())
                removeCartItem(getDiscount());
        }
        updateArticleListView();

        adapter.notifyDataSetChanged();
    }

    private boolean stillArticlesWithDiscount() {
        for (GenericItem itemInCart : genericItems) {
            if (itemInCart.isArticle()) {
                Article article = (Article) itemInCart;
                if (article.getDiscount() != null)
                    return true;
            }
        }
        return false;
    }

    /**
     * Quantities are zeroed before clearing, so the same objects count from 1 when added again
     * through addItem.
     */
    public void emptyCart() {
        for (GenericItem item : genericItems) {
            item.setQuantity(0);
        }
        genericItems.clear();

        if(adapter != null)
            adapter.clear();
        updateArticleListView();
    }

    /**
     * Returns the cart's own list, so callers see and change its lines directly.
     */
    public List<GenericItem> getGenericItems() {
        return genericItems;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (barcodeInput != null)
            barcodeInput.requestFocus();

        // Each resume forgets the chosen sale option and picks one afresh from none, so the choice
        // does not outlast leaving the screen.
        saleOption = null;
        updateLabelOption();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.label_sale_option)
            updateLabelOption();
    }

    /**
     * Moves to the helper's next option after the current one. When the helper returns none, the
     * label is hidden and saleOption keeps its value.
     */
    private void updateLabelOption() {
        SaleOptionHelper helper = new SaleOptionHelper(getSaleOptions());
        SaleOption option = helper.getNextOption(saleOption);

        if (option == null) {
            labelSaleOption.setVisibility(View.GONE);
            return;
        }

        saleOption = option;
        labelSaleOption.setText(saleOption.getName());
        labelSaleOption.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the session shop's sale options sorted by their natural order, or an empty list when
     * there is no shop.
     */
    private List<SaleOption> getSaleOptions() {
        Shop shop = SessionManager.getShop(getActivity());

        if (shop == null)
            return new ArrayList<>();

        List<SaleOption> options = shop.getSaleOptions();
        Collections.sort(options);

        return options;
    }
}
