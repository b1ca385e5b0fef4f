/*
 * Lists declination templates in the admin screen, showing each template's name and a summary of
 * how many of its values are selected. A tap hands the template to the OnAdminItemSelectedListener
 * given at construction. removeEntity and addEntity change the shared list and refresh the rows.
 * Rows also refresh on the "declination_template.notify_data_changed" event, which
 * ListViewDeclinationTemplateValueAdapter dispatches after each selection change or deletion.
 */
package com.galrolin.caisse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.article.DeclinationTemplate;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.event.Listener;
import com.galrolin.caisse.listener.admin.OnAdminItemSelectedListener;

import java.util.List;

public class ListViewDeclinationTemplateAdapter extends AdminBaseAdapter<DeclinationTemplate> {

    private OnAdminItemSelectedListener<DeclinationTemplate> listener;

    public ListViewDeclinationTemplateAdapter(Context context, List<DeclinationTemplate> list, OnAdminItemSelectedListener<DeclinationTemplate> listener) {
        super(context, list);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null)
        {
            convertView = View.inflate(context, R.layout.declination_template_admin_list_item, null);
        }

        TextView tvName = convertView.findViewById(R.id.tvname);
        TextView tvPrice = convertView.findViewById(R.id.tv_price);

        final DeclinationTemplate declinationTemplate = this.list.get(position);
        tvName.setText(declinationTemplate.getName());
        // Size minus one is compared with the selected count. A template with 4 values and 3
        // selected shows the R.string.all text followed by " (3)"; any other count uses the
        // R.plurals.declinations quantity string for that count.
        Integer maxPos = declinationTemplate.getDeclinationTemplateValues().size()-1;
        Integer countDeclinationValuesSelected = declinationTemplate.countDeclinationValuesSelected();

        // Ici si le nombre de déclinaison est égal au nombre de valeur sélectionnée
        // alors on affiche TOUT et on met entre parenthèse le nombre de déclinaisons
        // sinon on affiche le nombre de déclinaisons
        if(maxPos.equals(countDeclinationValuesSelected))
            tvPrice.setText(context.getResources().getString(R.string.all) + " (" + countDeclinationValuesSelected.toString() +")");
        else
            tvPrice.setText(context.getResources().getQuantityString(R.plurals.declinations,countDeclinationValuesSelected.intValue(),countDeclinationValuesSelected));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(declinationTemplate);
            }
        });

        // Registered through addOnlyOneListener on each bind; the callback only refreshes this
        // adapter's rows.
        EventBus.getInstance().addOnlyOneListener("declination_template.notify_data_changed", new Listener() {
            @Override
            public void onEvent(String eventName, com.galrolin.caisse.event.Error error, Object data) {
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    public void removeEntity(DeclinationTemplate entity)
    {
        this.list.remove(entity);
        this.notifyDataSetChanged();
    }

    public void addEntity(DeclinationTemplate entity)
    {
        boolean hasAlreadyEntity = false;
        // Presence is checked by reference (==), not equals, so a different object with the same
        // content is still added; the rows are refreshed either way.
        for(DeclinationTemplate entityInList : this.getEntities())
            if(entityInList == entity)
                hasAlreadyEntity = true;

        if(!hasAlreadyEntity)
            this.list.add(entity);

        this.notifyDataSetChanged();
    }

}
