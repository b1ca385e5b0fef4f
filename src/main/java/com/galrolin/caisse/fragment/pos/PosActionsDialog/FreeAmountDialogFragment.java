/*
 * Numeric keypad dialog that builds an amount from digit presses and reports it to a
 * FreeAmountListener when validated. Each new digit is shifted in from the right, with a fixed
 * number of decimals. The FreeAmountable must be set before the view is created, because
 * onCreateView reads its price type to choose the decimal count and the unit label. Each key
 * updates the shared result field, and renderPrice redraws the screen from it; onResume draws the
 * starting value. On validation, a plain or variable price is reported as entered, while a
 * per-unit price type treats the entry as a quantity and reports quantity times price.
 */
package com.galrolin.caisse.fragment.pos.PosActionsDialog;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.FreeAmountable;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.fragment.CustomDialogFragment;
import com.galrolin.caisse.helpers.CurrencyHelper;
import com.galrolin.caisse.utils.NumberUtils;

public class FreeAmountDialogFragment extends CustomDialogFragment implements View.OnClickListener {

    private FreeAmountListener listener;
    /**
     * Current entry. Null shows an empty screen, and a null or zero value means the next digit
     * starts a fresh number.
     */
    private Float result = 0F;
    private int validateTextId = R.string.validate;
    private FreeAmountable freeAmount;
    /**
     * Decimal count per price type. SparseIntArray.get returns 0 for a type not put below, so such
     * a type gets a whole-number keypad.
     */
    private SparseIntArray decimalMap = new SparseIntArray();

    /**
     * Used both to shift digits and to format the screen; only 2 and 3 show the multi-zero key.
     */
    private int decimalNumber = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        decimalMap.put(Article.PRICE_TYPE_VARIABLE,2);
        decimalMap.put(Article.PRICE_TYPE_VARIABLE_KG,3);
        decimalMap.put(Article.PRICE_TYPE_VARIABLE_LITER,3);
        decimalMap.put(Article.PRICE_TYPE_VARIABLE_METER,3);
        decimalMap.put(Article.PRICE_TYPE_VARIABLE_MINUTE,0);

        // Without a price type the amount is a plain price, keep the default decimals
        if (freeAmount.getPriceType() != null) {
            decimalNumber = decimalMap.get(freeAmount.getPriceType());
        }


        // All keys share onClick, which tells them apart by id; digit keys carry their value in
        // their tag.
        view.findViewById(R.id.calc_0).setOnClickListener(this);
        view.findViewById(R.id.calc_1).setOnClickListener(this);
        view.findViewById(R.id.calc_2).setOnClickListener(this);
        view.findViewById(R.id.calc_3).setOnClickListener(this);
        view.findViewById(R.id.calc_4).setOnClickListener(this);
        view.findViewById(R.id.calc_5).setOnClickListener(this);
        view.findViewById(R.id.calc_6).setOnClickListener(this);
        view.findViewById(R.id.calc_7).setOnClickListener(this);
        view.findViewById(R.id.calc_8).setOnClickListener(this);
        view.findViewById(R.id.calc_9).setOnClickListener(this);
        view.findViewById(R.id.calc_clear).setOnClickListener(this);
        view.findViewById(R.id.calc_done).setOnClickListener(this);

        ((TextView) view.findViewById(R.id.calc_done)).setText(validateTextId);

        TextView decimal = view.findViewById(R.id.calc_deci);
        if(decimalNumber == 2 || decimalNumber == 3){
            decimal.setVisibility(View.VISIBLE);
            if(decimalNumber == 2){
                decimal.setText("00");
            }
            if(decimalNumber == 3){
                decimal.setText("000");
            }
        }
        else{
            // INVISIBLE hides the key but keeps its space in the layout, unlike GONE used for the
            // unit label below.
            decimal.setVisibility(View.INVISIBLE);
        }
        decimal.setOnClickListener(this);

        TextView unitView = view.findViewById(R.id.unit);
        if (freeAmount.getPriceType() != null) {
            unitView.setVisibility(View.VISIBLE);
            unitView.setText(Article.getScaleSymbol(freeAmount.getPriceType(), CurrencyHelper.currentCurrency(getActivity())));
        } else {
            unitView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view exists by now, so a value given through setInitValue can be drawn.
        if (result != null) {
            renderPrice();
        }
    }

    @Override
    protected String setTitle() {
        return getString(R.string.amount);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.free_amount_dialog_fragment;
    }

    public void setListener(FreeAmountListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.calc_done) {
            if (result != null) {
                // No price type, or a variable price, means the entry is already money. Otherwise
                // it is a quantity: it is stored on the item as its scale and multiplied by the
                // unit price, e.g. 0.250 at a price of 12 reports 3.0.
                if (null == freeAmount.getPriceType() || Article.PRICE_TYPE_VARIABLE == freeAmount.getPriceType()) {
                    listener.onFreeAmountValidated(result);
                } else {
                    freeAmount.setScale(result);
                    listener.onFreeAmountValidated(result * freeAmount.getPrice());
                }
            }
        } else if (v.getId() == R.id.calc_clear) {
            result = 0F;

        } else if (v.getId() == R.id.calc_deci) {
            // Zeros on an empty screen change nothing.
            if (result == null) {
                return;
            }
            if (decimalNumber == 2) {
                // The zeros key shifts the whole entry left by the decimal count: with 2 decimals,
                // 1.25 becomes 125.00.
                result = result * 100;
            }
            if (decimalNumber == 3) {
                result = result * 1000;
            }
        } else {
            // A zero on an empty or zero entry returns before rendering, so no leading zeros are
            // kept.
            if (v.getId() == R.id.calc_0 && (result == null || 0F == result)) {
                return;
            }

            if (result == null || 0F == result) {
                // A first digit lands on the last decimal place: with 2 decimals, pressing 5 gives
                // 0.05.
                result = Float.valueOf(v.getTag().toString());
                if (decimalNumber == 2) {
                    result = result / 100;
                }
                if (decimalNumber == 3) {
                    result = result / 1000;
                }
            } else {
                Float resultAdd = Float.valueOf(v.getTag().toString());
                if (decimalNumber == 2) {
                    resultAdd = resultAdd / 100;
                }
                if(decimalNumber == 3){
                    resultAdd = resultAdd / 1000;
                }
                // Later digits move the previous value one place left and add the new digit at the
                // last place: with 2 decimals, 0.12 followed by 5 gives 1.2 + 0.05 = 1.25.
                result = NumberUtils.scale(10 * result) + resultAdd;
            }
        }

        renderPrice();

    }

    private void renderPrice() {
        TextView calcScreen = getView().findViewById(R.id.calc_screen);
        if (result == null) {
            calcScreen.setText("");
        } else {
            calcScreen.setText(NumberUtils.formatFloat(result,decimalNumber));
        }
    }

    /**
     * Null here starts the keypad from an empty screen, which digit keys treat like zero.
     */
    public void setInitValue(Float result) {
        this.result = result;
    }

    public void setFreeAmount(FreeAmountable freeAmount) {
        this.freeAmount = freeAmount;
    }

    public void setValidateTextId(int validateTextId) {
        this.validateTextId = validateTextId;
    }

    /**
     * Receives the money amount each time the validate key is pressed while an entry exists;
     * setListener must be called first.
     */
    public interface FreeAmountListener {

        void onFreeAmountValidated(float amount);
    }
}
