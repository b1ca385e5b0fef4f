/*
 * Shows the custom category edit form inside a dialog and closes it when the form reports an
 * outcome on the custom category CRUD channel. newInstance stores the category id, and
 * onCreateView copies it into a new CustomCategoryEditFragment added to the dialog container. A
 * save notifies ItemChangedListener and then dismisses. Cancel and delete only remove the dialog,
 * and delete sends no notification.
 */
package com.galrolin.caisse.fragment.pos.editDialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.fragment.CustomDialogFragment;
import com.galrolin.caisse.fragment.pos.EditFragment.CustomCategoryEditFragment;
import com.galrolin.caisse.listener.pos.CrudEventListener;
import com.galrolin.caisse.listener.pos.ItemChangedListener;

public class CustomCategoryEditDialogFragment extends CustomDialogFragment implements CrudEventListener.OnCrudEventListener {

    private static final String ID_KEY = "id";
    /**
     * Checked only in onCreateView, so set it through the chained setter before the dialog is
     * shown.
     */
    private boolean setUpCrudListener = false;

    public CustomCategoryEditDialogFragment() {

    }

    /**
     * A null id fails when putInt unboxes it.
     */
    public static CustomCategoryEditDialogFragment newInstance(Integer id) {

        CustomCategoryEditDialogFragment fragment = new CustomCategoryEditDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ID_KEY, id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        CustomCategoryEditFragment categoryEditFragment = new CustomCategoryEditFragment();
        // Without arguments the child form receives no id.
        if (getArguments() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(ID_KEY, getArguments().getInt(ID_KEY));
            categoryEditFragment.setArguments(bundle);
        }
        getChildFragmentManager().beginTransaction().add(R.id.dialog_container, categoryEditFragment).commit();
        if (setUpCrudListener) {
            // Registers this dialog for custom category CRUD events only when the flag was set
            // beforehand.
            CrudEventListener.getInstance(GenericItem.TYPE.CUSTOM_CATEGORY).setListener(this);
        }
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_edit_container;
    }

    @Override
    protected String setTitle() {
        // The edit title is shown even when no id was passed.
        return getString(R.string.edit_custom_category);
    }

    @Override
    public void onCrudNew() {

    }

    @Override
    public void onCrudCancel() {
        // The removal is committed only while the dialog is visible.
        if (this.isVisible()) {
            getActivity().getFragmentManager().beginTransaction().remove(CustomCategoryEditDialogFragment.this).commit();
        }
    }

    @Override
    public void onCrudSave(GenericItem genericItem) {
        ItemChangedListener.getInstance().notifyChanged(genericItem);
        dismiss();
    }

    @Override
    public void onCrudDelete(GenericItem genericItem) {
        // Unlike onCrudSave, nothing is notified of the deletion here.
        if (this.isVisible()) {
            getActivity().getFragmentManager().beginTransaction().remove(CustomCategoryEditDialogFragment.this).commit();
        }
    }

    public CustomCategoryEditDialogFragment setSetUpCrudListener(boolean setUpCrudListener) {
        this.setUpCrudListener = setUpCrudListener;
        return this;
    }
}
