/*
 * Base for admin list fragments. Subclasses supply refreshList and call enabledSearchBar during
 * view setup to attach the search-and-add bar, whose two callbacks do nothing unless overridden.
 * Passing withoutAddButton() as the fragment arguments hides the add button.
 */
package com.galrolin.caisse.helpers;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.galrolin.caisse.adapter.AdminSearchAddHelper;

public abstract class ListableFragment extends Fragment implements AdminSearchAddHelper.OnAdminActionListener
{
    public abstract void refreshList();

    public static final String DISPLAY_ADD_BUTTON = "display_add_button";

    protected void enabledSearchBar(View view)
    {
        // The add button is hidden only when the flag is present and false; missing arguments or a
        // missing key leave it shown.
        if(this.getArguments() != null && this.getArguments().containsKey(DISPLAY_ADD_BUTTON) && (this.getArguments().getBoolean(DISPLAY_ADD_BUTTON) == false))
        {
            new AdminSearchAddHelper(this.getActivity(), view, this).hideButtonAddItem();

        }else
        {
            new AdminSearchAddHelper(this.getActivity(), view, this);
        }
    }

    public static Bundle withoutAddButton()
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean(DISPLAY_ADD_BUTTON, false);

        return bundle;
    }

    @Override
    public void onButtonAddClicked() {

    }

    @Override
    public void onTextSearched(String text) {

    }
}
