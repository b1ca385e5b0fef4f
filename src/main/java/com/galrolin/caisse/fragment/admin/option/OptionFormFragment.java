/*
 * Edits one option group in an admin form made of a name field and a list of option values held by
 * a list adapter, with cancel, validate, delete and assign-to-products buttons. The host activity
 * pushes a group in through setOptionGroup, which sets which views show and copies the group into
 * the form. Validate checks the form, writes the fields back into the same group object and saves
 * it in the background, adding any article list given through setAssigned. Save and delete
 * outcomes go back to the activity through the CRUD listener, which onAttach takes from the
 * activity.
 */
package com.galrolin.caisse.fragment.admin.option;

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
import com.galrolin.caisse.adapter.ListViewOptionAdapter;
import com.galrolin.caisse.asyncs.callback.DeleteEntityCallback;
import com.galrolin.caisse.asyncs.callback.SaveEntityCallback;
import com.galrolin.caisse.asyncs.generic.DeleteAsyncTask;
import com.galrolin.caisse.asyncs.generic.GenericAsyncTask;
import com.galrolin.caisse.asyncs.generic.SaveAsyncTask;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.beans.article.OptionGroup;
import com.galrolin.caisse.listener.admin.ArticleAssignedEventListener;
import com.galrolin.caisse.listener.admin.OnCRUDAdminListener;
import com.galrolin.caisse.utils.FormUtils;
import com.galrolin.caisse.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class OptionFormFragment extends Fragment implements
        DeleteButtonHandler.OnDeleteConfirmedListener, View.OnClickListener {

    /**
     * The group being edited, or null when nothing is selected; bindToObject writes into this
     * object, so the caller's instance is changed before the save runs.
     */
    private OptionGroup optionGroup;
    private EditText fieldName;
    private ListView listView;
    private ListViewOptionAdapter adapter;
    private DeleteButtonHandler deleteButtonHandler;
    private ArticleAssignedEventListener assignedEventListener;
    private TextView affectToProducts;
    private TextView selectEntityView;
    private OnCRUDAdminListener<OptionGroup> CRUDListener;
    /**
     * Articles whose ids are sent as articleIds on the next save; null leaves that field out of
     * the body.
     */
    private List<Article> assigned;

    public OptionFormFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the returned view is attached by the framework.
        View root = inflater.inflate(R.layout.fragment_admin_option_form, null, false);
        deleteButtonHandler = new DeleteButtonHandler(getActivity(), root, OptionFormFragment.this);
        selectEntityView = root.findViewById(R.id.textview_select_entity);
        fieldName = root.findViewById(R.id.textview_name);
        listView = root.findViewById(R.id.declination_values_list);
        root.findViewById(R.id.btn_admin_cancel).setOnClickListener(this);
        root.findViewById(R.id.btn_admin_validate).setOnClickListener(this);
        deleteButtonHandler = new DeleteButtonHandler(getActivity().getApplicationContext(), root, OptionFormFragment.this);
        affectToProducts = root.findViewById(R.id.btn_affect_to_products);
        affectToProducts.setOnClickListener(this);
        return root;
    }

    /**
     * Called by the activity and again from onResume. Visibility is set first from the new group,
     * then the delete button is reset, and only a non-null group is copied into the fields;
     * passing null shows the select prompt and leaves the old field values in place.
     */
    public void setOptionGroup(OptionGroup optionGroup) {
        this.optionGroup = optionGroup;
        toggleForm();
        if(deleteButtonHandler != null) {
            deleteButtonHandler.setInitialState();
        }
        if (optionGroup != null) {
            bindToForm();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null on the first resume; bindToForm then builds one if a group is set.
        listView.setAdapter(adapter);
        setOptionGroup(optionGroup);
    }

    public OptionGroup getOptionGroup() {
        return optionGroup;
    }

    /**
     * The options are copied into a new list, so row edits do not reach the group's own list until
     * bindToObject replaces it.
     */
    private void bindToForm() {
        fieldName.setText(optionGroup.getName());
        if(adapter == null) {
            adapter = new ListViewOptionAdapter(getActivity(), new ArrayList<>(optionGroup.getOptions()));
            listView.setAdapter(adapter);
        }
        else {
            adapter.setOptions(new ArrayList<>(optionGroup.getOptions()));
        }
        // Adds one row after the existing options, so a group with 2 options shows 3 lines.
        adapter.addNewLine();
    }

    private void toggleForm() {
        // The views exist only after onCreateView; an earlier call changes nothing on screen.
        if(selectEntityView == null) return;
        // Three states: no group shows the prompt and hides assign; a group with no id hides
        // delete and assign; a saved group shows both.
        if(optionGroup == null) {
            selectEntityView.setVisibility(View.VISIBLE);
            affectToProducts.setVisibility(View.GONE);
        }
        else {
            selectEntityView.setVisibility(View.GONE);
            // Clears an error left by an earlier failed validation.
            fieldName.setError(null);
            if(optionGroup.getId() == null) {
                deleteButtonHandler.hide();
                affectToProducts.setVisibility(View.GONE);
            }
            else {
                deleteButtonHandler.show();
                affectToProducts.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onButtonDeleteConfirmed() {
        // A group with no id has nothing to delete, so the confirmation is ignored for it.
        if (optionGroup != null && optionGroup.getId()!=null) deleteOptionGroup();
    }

    private void deleteOptionGroup() {
        new DeleteAsyncTask(OptionGroup.class, getActivity(), optionGroup.getId(), new DeleteEntityCallback() {
            @Override
            public void onDeleteSuccess() {
                // The activity is told first, while optionGroup still refers to the deleted group;
                // clearing first would pass null.
                CRUDListener.onEntityDeleted(optionGroup);
                setOptionGroup(null);
            }

            @Override
            public void onDeleteError(String errorMessage) {
                toast(errorMessage);
            }
        }).execute();
    }

    private void bindToObject() {
        optionGroup.setName(fieldName.getText().toString());
        // The options come from the adapter's getCleanOptions rather than the raw rows.
        optionGroup.setOptions(adapter.getCleanOptions());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_admin_cancel:
                setOptionGroup(null);
                break;
            case R.id.btn_admin_validate:
                submitForm();
                break;
            case R.id.btn_affect_to_products:
                // Passes the current group; the button is gone while the group is null or unsaved.
                assignedEventListener.onButtonAssignClick(optionGroup);
                break;
            default:
                break;
        }
    }

    private void submitForm() {
        // Validation runs before binding, so an invalid form leaves the group object unchanged.
        if(!isValid()) return;
        bindToObject();

        GenericAsyncTask<OptionGroup> task = new SaveAsyncTask<OptionGroup>(getActivity(), OptionGroup.class, optionGroup, optionGroup.getId(), new SaveEntityCallback<OptionGroup>() {
            @Override
            public void onError(boolean createError, String message) {
                toast(message);
            }

            @Override
            public void onEditSuccess(OptionGroup newOptionGroup) {
                CRUDListener.onEntityUpdated(newOptionGroup);
            }

            @Override
            public void onCreateSuccess(OptionGroup newOptionGroup) {
                // The created group replaces the local one, so toggleForm now finds an id and
                // shows the delete and assign buttons.
                setOptionGroup(newOptionGroup);
                CRUDListener.onEntityCreated(newOptionGroup);
            }

        });
        // An empty list is still sent; only a null list is left out.
        if(assigned != null) {
            task.addToBody("articleIds", ListUtils.getIds(assigned));
        }
        task.execute();
    }

    /**
     * Checks stop at the first failure, so with an empty name and bad options only the name error
     * shows.
     */
    private boolean isValid() {
        if(FormUtils.isEmpty(fieldName.getText().toString())) {
            FormUtils.fieldError(getString(R.string.field_required), fieldName);
            return false;
        }
        if(!adapter.optionsAreValid()) {
            toast(getActivity().getString(R.string.options_not_valid));
            return false;
        }
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts throw ClassCastException if the activity lacks either interface.
        CRUDListener = (OnCRUDAdminListener<OptionGroup>) activity;
        assignedEventListener = (ArticleAssignedEventListener) activity;
    }


    private void toast(String message) {
        // String concatenation turns a null message into the text "null".
        Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
    }

    public void setAssigned(List<Article> assigable) {
        this.assigned = assigable;
    }
}
