/*
 * Shows an article's declinations as rows, each labelled by its template value names. The price is
 * either a read-only label or an editable field with a delete button, depending on the edition
 * flag. Edits write straight into the DeclinationArticle objects of the list passed in, and
 * deletions remove from that same list, so the caller sees every change without a save step.
 * setMode flips the flag and rebinds every visible row.
 */
package com.galrolin.caisse.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.article.DeclinationArticle;
import com.galrolin.caisse.beans.article.DeclinationTemplateValue;

import java.util.ArrayList;
import java.util.List;

public class ListViewDeclinationArticleAdapter extends BaseAdapter
{
    private List<DeclinationArticle> declinationArticles = new ArrayList<>();
    private Context context;
    /**
     * Decides on every getView which of the two price widgets shows and whether the delete button
     * shows.
     */
    private Boolean edition = false;

    public ListViewDeclinationArticleAdapter(Context context, List<DeclinationArticle> declinationArticles, Boolean edition)
    {
        this.context = context;
        this.declinationArticles = declinationArticles;
        this.edition = edition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return declinationArticles.size();
    }

    @Override
    public Object getItem(int position) {
        // getView reads rows straight from declinationArticles by position, so these return null
        // and 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if(convertView == null){
            convertView = View.inflate(context, R.layout.declination_article_admin_list_item,null);
        }


        final DeclinationArticle declinationArticle = declinationArticles.get(position);
        String name = "";
        // Index of the last value, so the separator follows every name but the last. Values "Red"
        // and "L" give "Red, L"; a single value gives just its name.
        int maxPosition = declinationArticle.getDeclinationTemplateValues().size() - 1;
        int loopIndex = 0;
        for (DeclinationTemplateValue declinationTemplateValue : declinationArticle.getDeclinationTemplateValues())
        {
            name += declinationTemplateValue.getName();

            if (loopIndex < maxPosition)
                name += ", ";

            loopIndex++;
        }

        TextView tvName = convertView.findViewById(R.id.declination_article_name);
        tvName.setText(name);
        final EditText declinationEditPrice = convertView.findViewById(R.id.declination_article_price);
        declinationEditPrice.setText(declinationArticle.getPrice().toString());
        declinationEditPrice.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Each key event reparses the whole field; text that does not parse as a float
                // leaves the stored price as it was.
                try
                {
                    declinationArticle.setPrice(Float.parseFloat(declinationEditPrice.getText().toString()));
                }
                catch (Exception e){

                }
                // Returning false lets the EditText still handle the key itself.
                return false;
            }
        });

        final TextView declinationPrice = convertView.findViewById(R.id.declination_article_price_label);
        declinationPrice.setText(declinationArticle.getPrice().toString());

        ImageView deleteBtn = convertView.findViewById(R.id.remove_item_button);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last remaining declination can't be deleted, so the list always keeps at
                // least one row.
                if (declinationArticles.size() > 1)
                {
                    declinationArticles.remove(position);
                    notifyDataSetChanged();
                }
            }
        });

        // Set on every bind, because convertView may come from a row bound in the other mode.
        if (edition) {
            declinationPrice.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.VISIBLE);
            declinationEditPrice.setVisibility(View.VISIBLE);
        } else {
            declinationPrice.setVisibility(View.VISIBLE);
            deleteBtn.setVisibility(View.GONE);
            declinationEditPrice.setVisibility(View.GONE);
        }


        return convertView;
    }

    public void setMode(Boolean edition){
        this.edition = edition;
        notifyDataSetChanged();
    }
}
