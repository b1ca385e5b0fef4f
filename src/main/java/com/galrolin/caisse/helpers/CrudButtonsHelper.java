/*
 * Wires the validate and cancel buttons of an admin form view to a listener and lets callers hide
 * optional sections of that view. The constructor checks the root and registers this object as the
 * click listener of both buttons. The hide methods return this, so calls chain, e.g. new
 * CrudButtonsHelper(v, l).hideDeleteButton().hideAffectToProducts().
 */
package com.galrolin.caisse.helpers;

import android.view.View;

import com.galrolin.caisse.R;

public class CrudButtonsHelper implements View.OnClickListener{

    private View root;
    private OnButtonCrudListener listener;

    public interface OnButtonCrudListener
    {
        void onValidate();

        void onCancel();
    }

    public CrudButtonsHelper(View root, OnButtonCrudListener listener)
    {
        this.root = root;
        this.listener = listener;

        // Fails at once with the expected id in the message when the given view does not contain
        // the CRUD container.
        if(root.findViewById(R.id.admin_crud_container) == null)
            throw new NullPointerException("element id=admin_crud_container is not the root view");

        View btnValidate = root.findViewById(R.id.btn_admin_validate);
        btnValidate.setOnClickListener(this);

        View btnCancel = root.findViewById(R.id.btn_admin_cancel);
        btnCancel.setOnClickListener(this);
    }


    public CrudButtonsHelper hideDeleteButton()
    {
        return hide(R.id.container_delete_button);
    }

    public CrudButtonsHelper hideAffectToProducts()
    {
        return hide(R.id.container_affect_to_products);
    }

    /**
     * Sets the view found under root to GONE, so it takes no layout space, and returns this for
     * chaining.
     */
    private CrudButtonsHelper hide(int id)
    {
        View container = root.findViewById(id);
        container.setVisibility(View.GONE);
        return this;
    }

    public CrudButtonsHelper hideAll()
    {
        return hide(R.id.admin_crud_container);
    }


    @Override
    public void onClick(View v) {

        // With a null listener both buttons do nothing, and clicks from any other view id fall
        // through the switch unhandled.
        if(listener == null)
            return;

        switch (v.getId())
        {
            case R.id.btn_admin_validate:
                listener.onValidate();
                break;
            case R.id.btn_admin_cancel:
                listener.onCancel();
                break;
        }
    }



}
