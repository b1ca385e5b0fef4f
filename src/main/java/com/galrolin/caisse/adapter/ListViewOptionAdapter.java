/*
 * Edits a list of options in place; each row holds an editable name, an editable price and a
 * delete button. Row 0 works as the entry row: it has no delete button and getCleanOptions leaves
 * it out. When a name or price field finishes editing, by the Done action or by losing focus,
 * bindCurrentOption writes the text back into that row's Option. addNewLine then puts a fresh
 * blank Option on top once row 0 has a name. Prices are shown with the current currency symbol
 * appended and read back with it stripped.
 */
package com.galrolin.caisse.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.article.Option;
import com.galrolin.caisse.helpers.CurrencyHelper;
import com.galrolin.caisse.utils.FormUtils;
import com.galrolin.caisse.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class ListViewOptionAdapter extends BaseAdapter {

    private List<Option> options = new ArrayList<Option>();
    private Context context;
    InputMethodManager inputMethodManager;
    ViewGroup viewGroup;

    public ListViewOptionAdapter(Context context, List<Option> options)
    {
        this.context = context;
        this.options = options;
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Kept so requestFocusToFirst can reach the first child row.
        this.viewGroup = parent;
        if(convertView == null)
        {
            convertView = View.inflate(context, R.layout.option_admin_list_item,null);
        }

        final Option option = options.get(position);

          final TextView tvName = convertView.findViewById(R.id.tvname);
          final TextView tvPrice = convertView.findViewById(R.id.tv_price);

        tvName.setText(option.getName());

        // An option without a price shows an empty field rather than a bare currency symbol.
        if(option.getPrice() != null)
            tvPrice.setText(option.getPriceToString() + CurrencyHelper.currentCurrencySymbol(context));
        else
            tvPrice.setText("");


        tvPrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false after binding lets the default Done handling still run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    bindCurrentOption(option,tvName,tvPrice);
                }
                return false;
            }
        });


        tvPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    bindCurrentOption(option,tvName,tvPrice);
            }
        });


        tvName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    bindCurrentOption(option,tvName,tvPrice);
                }
                return false;
            }
        });

        tvName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    bindCurrentOption(option,tvName,tvPrice);
            }
        });


        ImageView deleteBtn = convertView.findViewById(R.id.remove_item_button);

        // Row 0 can't be deleted, so the entry row always stays.
        deleteBtn.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the position captured when the row was bound.
                options.remove(position);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }


    private void bindCurrentOption(Option currentOption,TextView tvName, TextView tvPrice){

        String name = tvName.getText().toString();
        // With an empty name nothing is saved, not even the price, and no row is added.
        if(FormUtils.isEmpty(name))
            return;

        currentOption.setName(name);

        String price = tvPrice.getText().toString();
        // A decimal comma reads as a dot; a price that is still no number is refused in its field.
        if(!FormUtils.isEmpty(price)) {
            try {
                // With the symbol "€", the text "2,50€" loses the symbol, becomes "2.50" and is
                // stored as 2.5.
                currentOption.setPrice(Float.valueOf(NumberUtils.dotify(price.replace(CurrencyHelper.currentCurrencySymbol(context),""))));
            } catch (NumberFormatException e) {
                // On a bad price the name is already saved, but no new row is added.
                FormUtils.fieldError(context.getString(R.string.invalid_value), tvPrice);
                return;
            }
        }

        // Reached only with a non-empty name and a price that is either empty or parsed.
        addNewLine();
    }


    /*
    * Moves the focus to the name field of the first row.
    *
    * */
    private void requestFocusToFirst(){

        if(viewGroup == null) return;

        if(viewGroup.getChildCount() == 0) return;

        RelativeLayout layout = (RelativeLayout) viewGroup.getChildAt(0);
        EditText etOption = layout.findViewById(R.id.tvname);
        etOption.clearFocus();
        etOption.requestFocus();
    }

    public void setOptions(List<Option> options) {
        this.options = options;
        notifyDataSetChanged();
    }

    public void addNewLine(){
        // A blank Option is inserted at index 0 only once the top row has a name, so repeated
        // binds of an unnamed top row add nothing.
        if(!options.isEmpty() && options.get(0).getName() != null)
        {
            options.add(0,new Option());
        }

        notifyDataSetChanged();
    }

    /*Return all options excepted the first one*/
    public List<Option> getCleanOptions(){
        // The returned view is backed by options, so the list needs at least one element;
        // subList(1, 0) throws on an empty list.
        return this.options.subList(1,this.options.size());
    }

    public boolean optionsAreValid(){

        boolean isValid = true;

        // Invalid when only the entry row exists or when any other row lacks a name; prices are
        // not checked here.
        if(getCleanOptions().size() == 0)
            return false;

        for(Option option: getCleanOptions()){
            if(FormUtils.isEmpty(option.getName())) {
                isValid = false;
                break;
            }
        }

        return isValid;
    }
}
