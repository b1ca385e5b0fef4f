/*
 * A dialog offering four choices of shortcut type: action, article, category or discount. Each
 * click creates a new, empty object of the chosen type and hands it to the registered listener as
 * a GenericItem. The layout and title come from the overrides that CustomDialogFragment asks for.
 * setListener must be called before the user clicks, since onClick calls the listener without a
 * null check.
 */
package com.galrolin.caisse.fragment.pos;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.beans.article.CustomCategory;
import com.galrolin.caisse.beans.article.Discount;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.beans.utils.PosAction;
import com.galrolin.caisse.fragment.CustomDialogFragment;

public class ChooseLibraryTabDialogFragment extends CustomDialogFragment implements View.OnClickListener
{
    private OnTypeSelectedListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view comes from the base dialog class, and the four button ids below must exist in
        // it.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        view.findViewById(R.id.choose_action).setOnClickListener(this);
        view.findViewById(R.id.choose_article).setOnClickListener(this);
        view.findViewById(R.id.choose_category).setOnClickListener(this);
        view.findViewById(R.id.choose_discount).setOnClickListener(this);
        return view;
    }

    /**
     * The receiver tells which kind was chosen only by the runtime type of the new object, since
     * no other data is passed.
     */
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.choose_action:
                listener.onTypeSelected(new PosAction());
                break;

            case R.id.choose_article:
                listener.onTypeSelected(new Article());
                break;

            case R.id.choose_category:
                listener.onTypeSelected(new CustomCategory());
                break;

            case R.id.choose_discount:
                listener.onTypeSelected(new Discount());
                break;
        }
    }

    public void setListener(OnTypeSelectedListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.dialog_fragment_choose_tab_library;
    }

    @Override
    protected String setTitle()
    {
        // A fixed French title string, not a string resource.
        return "Ajouter un raccourci";
    }

    public interface OnTypeSelectedListener
    {
        void onTypeSelected(GenericItem type);
    }
}
