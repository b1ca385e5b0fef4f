/*
 * Edits the quantity of one cart item in place; that item is the object passed to setItem before
 * the dialog is shown. Plus, minus and a typed value change that object and then dispatch
 * "cart.update_view" so the cart recomputes its total, while removal goes through
 * "cart.remove_item". For articles, plus, minus and the remove button also dispatch
 * "cart.update_quantity" with the quantity before the change. The keyboard is hidden whenever the
 * dialog closes.
 */
package com.galrolin.caisse.fragment.pos.cart;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.fragment.CustomDialogFragment;
import com.galrolin.caisse.helpers.InputFilterMinMaxInt;
import com.galrolin.caisse.helpers.KeyBoardHelper;
import com.galrolin.caisse.utils.FormUtils;

import java.util.HashMap;
import java.util.Map;

public class EditCartItemDialogFragment extends CustomDialogFragment implements View.OnClickListener {
    private EditText editText;
    private GenericItem item;

    public EditCartItemDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.minus_btn).setOnClickListener(this);
        view.findViewById(R.id.plus_btn).setOnClickListener(this);

        ImageView cross = view.findViewById(R.id.ic_cross);
        cross.setOnClickListener(this);
        cross.setVisibility(View.VISIBLE);

        editText = view.findViewById(R.id.article_quantity);

        // The typed value is filtered with the bounds 0 and 100.
        editText.setFilters(new InputFilter[]{new InputFilterMinMaxInt(0, 100)});
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done with a whole number sets the quantity, and 0 removes the line. Anything
                // else marks the field, leaves the dialog open and returns true to consume the
                // action, while other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String value = editText.getText().toString();

                    if (!FormUtils.isEmpty(value) && FormUtils.isInteger(value)) {
                        Integer newQuantity = Integer.parseInt(editText.getText().toString());

                        if (newQuantity == 0)
                            EventBus.getInstance().dispatch("cart.remove_item", null, item);
                        else {
                            item.setQuantity(newQuantity);
                            dispatchEvent();
                        }
                        hideKeyboard();
                        dismiss();
                    } else {
                        FormUtils.fieldError(getString(R.string.invalid_value), editText);
                        return true;
                    }
                }
                return false;
            }
        });

        view.findViewById(R.id.remove_item_button).setOnClickListener(this);


        if (quantityCannotChanged()) {
            editText.setFocusable(false);
        }

        updateForm();

        return view;
    }

    private void updateForm() {
        editText.setText(item.getQuantity() + "");
    }

    @Override
    protected String setTitle() {
        return getString(R.string.Quantity);
    }

    public void setItem(GenericItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ic_cross:
                dismiss();
                break;
            case R.id.remove_item_button:
                hideKeyboard();
                // The quantity is read before dispatching, because the cart's removeCartItem sets
                // this same object's quantity to 0.
                final int previousQuantity = item.getQuantity();

                EventBus.getInstance().dispatch("cart.remove_item", null, item);
                registerTracability(item, previousQuantity);
                dismiss();
                break;
            case R.id.minus_btn:
                if (quantityCannotChanged())
                    break;
                // Minus stops at 1, so it never removes the line; for example, 3 goes to 2 and the
                // trace gets 3 as the previous quantity.
                if (item.getQuantity() > 1) {
                    item.setQuantity(item.getQuantity() - 1);
                    registerTracability(item, item.getQuantity() + 1);
                    dispatchEvent();
                }
                break;
            case R.id.plus_btn:
                if (quantityCannotChanged())
                    break;
                item.setQuantity(item.getQuantity() + 1);
                // The previous quantity is rebuilt from the new one: 2 becomes 3 and the trace
                // gets 2.
                registerTracability(item, item.getQuantity() - 1);
                dispatchEvent();
                break;
            default:
                break;
        }
    }

    /**
     * Only articles are traced; the event carries the item and its quantity before the change.
     */
    private void registerTracability(GenericItem item, int previousQuantity) {
        if (item.isArticle()) {
            Map<String, Object> data = new HashMap<>();
            data.put("article", item);
            data.put("previousQuantity", previousQuantity);

            EventBus.getInstance().dispatch("cart.update_quantity", null, data);
        }
    }

    /**
     * Hides the keyboard both for the quantity field and for the activity as a whole.
     */
    private void hideKeyboard() {
        KeyBoardHelper.hideKeyboard(editText, getActivity());
        KeyBoardHelper.hideKeyboard(getActivity());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        hideKeyboard();

        super.onDismiss(dialog);
    }

    /**
     * The field is refreshed before the cart is told to redraw, so both show the new quantity.
     */
    private void dispatchEvent() {
        updateForm();
        EventBus.getInstance().dispatch("cart.update_view", null, null);
    }

    private boolean quantityCannotChanged() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_edit_cart_item;
    }

}
