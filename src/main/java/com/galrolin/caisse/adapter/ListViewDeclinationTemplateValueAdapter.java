/*
 * Edits the values of one DeclinationTemplate in place; each row shows a value's name, a check
 * mark for its selected flag and a delete button. Row 0 is special: it has no delete button,
 * toggling it copies its new state to every value, and getCleanTemplateDeclinations leaves it out.
 * Toggling any other row recomputes row 0 through updateSelection. After a selection change or
 * deletion the adapter dispatches "declination_template.notify_data_changed" so the template list
 * recounts, then rebinds its own rows.
 */
package com.galrolin.caisse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.article.DeclinationTemplate;
import com.galrolin.caisse.beans.article.DeclinationTemplateValue;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.utils.FormUtils;

import java.util.List;

public class ListViewDeclinationTemplateValueAdapter extends BaseAdapter
{
    private DeclinationTemplate declinationTemplate = new DeclinationTemplate();
    private Context context;
    InputMethodManager inputMethodManager;
    ViewGroup viewGroup;

    public ListViewDeclinationTemplateValueAdapter(Context context, DeclinationTemplate declinationTemplate)
    {
        this.context = context;
        this.declinationTemplate = declinationTemplate;
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public int getCount() {
        return this.declinationTemplate.getDeclinationTemplateValues().size();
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

        // Kept so requestFocusToFirst can reach the first child row of the list view.
        this.viewGroup = parent;
        if(convertView == null)
        {
            convertView = View.inflate(context, R.layout.declination_template_value_admin_list_item,null);
        }

        final DeclinationTemplateValue declinationValue = this.declinationTemplate.getDeclinationTemplateValues().get(position);
        final TextView tvName = convertView.findViewById(R.id.tvname);
        final RelativeLayout checkContainer = convertView.findViewById(R.id.ic_check_container);

        View checkedIcon = convertView.findViewById(R.id.img_checked);
        if(declinationValue.getSelected())
            checkedIcon.setVisibility(View.VISIBLE);
        else
            checkedIcon.setVisibility(View.GONE);

        checkContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeclinationTemplateValue templateDeclinationValue = declinationTemplate.getDeclinationTemplateValues().get(position);
                // Flips the clicked row; for row 0 the new state is then copied to every value,
                // row 0 included.
                templateDeclinationValue.setSelected(!templateDeclinationValue.getSelected());

                // Si première ligne
                if(position == 0) {
                    for(DeclinationTemplateValue value: declinationTemplate.getDeclinationTemplateValues()) {
                        value.setSelected(templateDeclinationValue.getSelected());
                    }
                }
                else{
                    // Row 0 is recomputed after the flip so its tick follows the other rows.
                    updateSelection();
                }
                EventBus.getInstance().dispatch("declination_template.notify_data_changed",null,null);
                notifyDataSetChanged();
            }
        });

        tvName.setText(declinationValue.getName());

        tvName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The name is saved only when the field loses focus, not on each keystroke.
                if (!hasFocus)
                    bindCurrentTemplateDeclination(declinationValue, tvName);
            }
        });

        ImageView deleteBtn = convertView.findViewById(R.id.remove_item_button);
        deleteBtn.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the position captured when the row was bound, then tells the template
                // list to recount before rebinding.
                declinationTemplate.getDeclinationTemplateValues().remove(position);
                EventBus.getInstance().dispatch("declination_template.notify_data_changed",null,null);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * With four values, row 0 is ticked when countDeclinationValuesSelected returns 3 and cleared
     * for any other count.
     */
    private void updateSelection(){
        // Si le nombre de déclinaisons = nombre de déclinaisons sélectionnée
        if(declinationTemplate.getDeclinationTemplateValues().size()-1 == declinationTemplate.countDeclinationValuesSelected()) {
            declinationTemplate.getDeclinationTemplateValues().get(0).setSelected(true);
        }
        else
        {
            declinationTemplate.getDeclinationTemplateValues().get(0).setSelected(false);
        }
    }

    private void bindCurrentTemplateDeclination(DeclinationTemplateValue currentTemplateDeclination, TextView tvName){
        String name = tvName.getText().toString();
        // A blank name is ignored, so leaving an empty row neither renames it nor adds a row.
        if(!FormUtils.isEmpty(name)) {
            currentTemplateDeclination.setName(name);
            // pos 0 represent templateDeclination "All"
            addNewLine();
        }
    }

    /*
    * Moves the focus to the name field of the first row.
    *
    * */
    private void requestFocusToFirst(){

        if(viewGroup == null) return;

        if(viewGroup.getChildCount() == 0) return;

        // Casts the first child to RelativeLayout and its tvname view to EditText, so the row
        // layout has to match both.
        RelativeLayout layout = (RelativeLayout) viewGroup.getChildAt(0);
        EditText etOption = layout.findViewById(R.id.tvname);
        etOption.clearFocus();
        etOption.requestFocus();
    }

    /**
     * Swaps in another template; from then on edits and deletions go to that object.
     */
    public void setTemplateDeclinationValues(DeclinationTemplate declinationTemplate) {
        this.declinationTemplate = declinationTemplate;
        notifyDataSetChanged();
    }

    public void addNewLine(){
        // Once the top row has a name, a new blank value is inserted at index 0 to be the next
        // entry row, which pushes the named one to index 1.
        if(!declinationTemplate.getDeclinationTemplateValues().isEmpty() && declinationTemplate.getDeclinationTemplateValues().get(0).getName() != null)
        {
            declinationTemplate.getDeclinationTemplateValues().add(0,new DeclinationTemplateValue());
        }
        else if(declinationTemplate.getDeclinationTemplateValues().get(0).getName() != null && declinationTemplate.getDeclinationTemplateValues().size() > 1){
            declinationTemplate.getDeclinationTemplateValues().get(1).setSelected(true);
            updateSelection();
            EventBus.getInstance().dispatch("declination_template.notify_data_changed", null, null);
        }

        notifyDataSetChanged();
    }

    /*Return all Template Declination excepted the first one*/
    public List<DeclinationTemplateValue> getCleanTemplateDeclinations(){
        // subList returns a view backed by the template's list, so changes through it reach the
        // template. The list must hold at least one value, since subList(1, 0) throws.
        return this.declinationTemplate.getDeclinationTemplateValues().subList(1, this.declinationTemplate.getDeclinationTemplateValues().size());
    }

    public boolean declinationTemplatesAreValid(){

        boolean isValid = true;

        // Invalid when only row 0 exists, or when any other row has an empty name.
        if(getCleanTemplateDeclinations().size() == 0)
            return false;

        for(DeclinationTemplateValue value: getCleanTemplateDeclinations()){
            if(FormUtils.isEmpty(value.getName())) {
                isValid = false; break;
            }
        }

        return isValid;
    }
}
