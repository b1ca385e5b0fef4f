/*
 * Opens a dialog in which the user picks a POS action to put in place of the one at a given
 * position. newInstance stores the current action id and the position. onCreateView passes the id
 * to a new PosActionEditFragment and listens for its selection. A selection is forwarded with the
 * position to CustomGenericItemListener, and then the dialog is dismissed.
 */
package com.galrolin.caisse.fragment.pos.editDialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.utils.CustomGenericItemListener;
import com.galrolin.caisse.beans.utils.PosAction;
import com.galrolin.caisse.fragment.CustomDialogFragment;
import com.galrolin.caisse.fragment.pos.EditFragment.PosActionEditFragment;

public class PosActionEditDialogFragment extends CustomDialogFragment {

    private static final String ID_KEY = "id";

    public PosActionEditDialogFragment() {

    }

    /**
     * putInt unboxes both Integers, so neither may be null.
     */
    public static PosActionEditDialogFragment newInstance(Integer posActionId, Integer position) {

        PosActionEditDialogFragment fragment = new PosActionEditDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ID_KEY, posActionId);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        final PosActionEditFragment posActionEditFragment = new PosActionEditFragment();
        // Without an id the base view is returned and no form is added; getArguments must be
        // non-null here because it is read without a check.
        if (!getArguments().containsKey(ID_KEY)) return super.onCreateView(inflater, container, savedInstanceState);
        posActionEditFragment.setPosActionId(getArguments().getInt(ID_KEY));
        // Declared final so the anonymous listener below can capture it.
        final int position = getArguments().getInt("position");

        posActionEditFragment.setListener(new PosActionEditFragment.OnPosActionSelectedListener() {
            @Override
            public void onPosActionSelected(PosAction posAction) {
                // The stored position tells the receiver which entry the picked action replaces.
                CustomGenericItemListener.getInstance().changeState(posAction, position);
                dismiss();
            }
        });

        getChildFragmentManager().beginTransaction().add(R.id.dialog_container, posActionEditFragment).commit();
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_edit_container;
    }

    @Override
    protected String setTitle() {
        return getString(R.string.replace_action);
    }
}
