package com.galrolin.caisse.fragment.admin.declinationTemplate;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.DeleteButtonHandler;
import com.galrolin.caisse.adapter.ListViewDeclinationTemplateValueAdapter;
import com.galrolin.caisse.beans.article.DeclinationTemplate;
import com.galrolin.caisse.beans.article.DeclinationTemplateValue;
import com.galrolin.caisse.listener.admin.OnCRUDAdminListener;
import com.galrolin.caisse.utils.FormUtils;

/**
 * Edit form for one declination template: its name and its values, which the value list edits in
 * place on the template. Nothing is sent from here; the templates are saved together at the next
 * step. The host activity must implement OnCRUDAdminListener.
 */
public class DeclinationTemplateFormFragment extends Fragment implements
        DeleteButtonHandler.OnDeleteConfirmedListener, View.OnClickListener {

    private DeclinationTemplate declinationTemplate;
    private EditText fieldName;
    private ListView listView;
    private ListViewDeclinationTemplateValueAdapter adapter;
    private DeleteButtonHandler deleteButtonHandler;
    private TextView selectEntityView;
    private OnCRUDAdminListener<DeclinationTemplate> CRUDListener;

    public DeclinationTemplateFormFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same form as the option groups: a name and a list of values.
        View root = inflater.inflate(R.layout.fragment_admin_option_form, null, false);
        selectEntityView = root.findViewById(R.id.textview_select_entity);
        fieldName = root.findViewById(R.id.textview_name);
        listView = root.findViewById(R.id.declination_values_list);
        root.findViewById(R.id.btn_admin_cancel).setOnClickListener(this);
        root.findViewById(R.id.btn_admin_validate).setOnClickListener(this);
        deleteButtonHandler = new DeleteButtonHandler(getActivity().getApplicationContext(), root, this);
        // Templates are not assigned to articles.
        root.findViewById(R.id.btn_affect_to_products).setVisibility(View.GONE);
        adapter = null;
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        setDeclinationTemplate(declinationTemplate);
    }

    /**
     * Null puts the form back in its "select an entity" state. Before the view exists the
     * template is only kept; onResume shows it.
     */
    public void setDeclinationTemplate(DeclinationTemplate declinationTemplate) {
        this.declinationTemplate = declinationTemplate;
        if (selectEntityView == null) return;
        deleteButtonHandler.setInitialState();
        if (declinationTemplate == null) {
            selectEntityView.setVisibility(View.VISIBLE);
            return;
        }
        selectEntityView.setVisibility(View.GONE);
        fieldName.setError(null);
        // Only a listed template, that is a named one, can be deleted.
        if (declinationTemplate.getName() == null) {
            deleteButtonHandler.hide();
        } else {
            deleteButtonHandler.show();
        }
        bindToForm();
    }

    private void bindToForm() {
        fieldName.setText(declinationTemplate.getName());
        // The value list needs its first row, the one new values are typed in.
        if (declinationTemplate.getDeclinationTemplateValues().isEmpty()) {
            declinationTemplate.getDeclinationTemplateValues().add(new DeclinationTemplateValue());
        }
        if (adapter == null) {
            adapter = new ListViewDeclinationTemplateValueAdapter(getActivity(), declinationTemplate);
            listView.setAdapter(adapter);
        } else {
            adapter.setTemplateDeclinationValues(declinationTemplate);
        }
        adapter.addNewLine();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_admin_cancel:
                setDeclinationTemplate(null);
                break;
            case R.id.btn_admin_validate:
                submitForm();
                break;
            default:
                break;
        }
    }

    private void submitForm() {
        if (declinationTemplate == null) return;
        // A value still being typed is kept when its field loses the focus.
        View focused = getActivity().getCurrentFocus();
        if (focused != null) {
            focused.clearFocus();
        }
        if (FormUtils.isEmpty(fieldName.getText().toString())) {
            FormUtils.fieldError(getString(R.string.field_required), fieldName);
            return;
        }
        if (!adapter.declinationTemplatesAreValid()) {
            Toast.makeText(getActivity(), R.string.declination_values_not_valid, Toast.LENGTH_SHORT).show();
            return;
        }
        boolean isNew = declinationTemplate.getName() == null;
        declinationTemplate.setName(fieldName.getText().toString());
        if (isNew) {
            CRUDListener.onEntityCreated(declinationTemplate);
        } else {
            CRUDListener.onEntityUpdated(declinationTemplate);
        }
    }

    @Override
    public void onButtonDeleteConfirmed() {
        if (declinationTemplate == null) return;
        // Without a name the template is left out of the list and of the saved version.
        declinationTemplate.setName(null);
        CRUDListener.onEntityDeleted(declinationTemplate);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        CRUDListener = (OnCRUDAdminListener<DeclinationTemplate>) activity;
    }
}
