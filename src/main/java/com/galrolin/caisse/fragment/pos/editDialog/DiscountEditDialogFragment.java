/*
 * Hosts the discount edit form in a dialog and closes it on outcomes reported on the discount CRUD
 * channel. newInstance puts the discount id in the arguments. onCreateView hands that id to a new
 * DiscountEditFragment in the dialog container and, if setUpCrudListener was set beforehand,
 * registers this dialog as the discount CRUD listener. A save announces the changed item through
 * ItemChangedListener before dismissing. Cancel and delete both remove the dialog without any
 * notification.
 */
package com.galrolin.caisse.fragment.pos.editDialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.fragment.CustomDialogFragment;
import com.galrolin.caisse.fragment.pos.EditFragment.DiscountEditFragment;
import com.galrolin.caisse.listener.pos.CrudEventListener;
import com.galrolin.caisse.listener.pos.ItemChangedListener;

public class DiscountEditDialogFragment extends CustomDialogFragment implements CrudEventListener.OnCrudEventListener {

    private static final String ID_KEY = "id";
    /**
     * Read only when the view is created; false means this dialog never registers for CRUD events.
     */
    private boolean setUpCrudListener = false;

    public DiscountEditDialogFragment() {

    }

    /**
     * putInt unboxes the Integer id, so null throws.
     */
    public static DiscountEditDialogFragment newInstance(Integer id) {

        DiscountEditDialogFragment fragment = new DiscountEditDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ID_KEY, id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        DiscountEditFragment discountEditFragment = new DiscountEditFragment();
        // A dialog built with the plain constructor has no arguments, so the form gets no id.
        if (getArguments() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(ID_KEY, getArguments().getInt(ID_KEY));
            discountEditFragment.setArguments(bundle);
        }
        getChildFragmentManager().beginTransaction().add(R.id.dialog_container, discountEditFragment).commit();
        if (setUpCrudListener) {
            CrudEventListener.getInstance(GenericItem.TYPE.DISCOUNT).setListener(this);
        }
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_edit_container;
    }

    @Override
    protected String setTitle() {
        // The edit title is used whether or not an id was given.
        return getString(R.string.edit_discount);
    }

    @Override
    public void onCrudNew() {

    }

    @Override
    public void onCrudCancel() {
        cancelDialog();
    }

    @Override
    public void onCrudSave(GenericItem genericItem) {
        ItemChangedListener.getInstance().notifyChanged(genericItem);
        // Listeners are told of the change before the dialog closes.
        dismiss();
    }

    @Override
    public void onCrudDelete(GenericItem genericItem) {
        if (this.isVisible()) {
            getActivity().getFragmentManager().beginTransaction().remove(DiscountEditDialogFragment.this).commit();
        }
    }

    private void cancelDialog() {
        // Guards on visibility, so a dialog that is already off screen commits no removal.
        if (this.isVisible()) {
            getActivity().getFragmentManager().beginTransaction().remove(DiscountEditDialogFragment.this).commit();
        }
    }

    public DiscountEditDialogFragment setSetUpCrudListener(boolean setUpCrudListener) {
        this.setUpCrudListener = setUpCrudListener;
        return this;
    }
}
