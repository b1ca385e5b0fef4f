/*
 * Picks and shows the edit dialog that fits a generic item's type. The activity and item are given
 * at construction; show() asks getItemEditDialog for a DialogFragment built from the item's id and
 * shows it through the activity's fragment manager. A POS action's dialog also gets the item's
 * position.
 */
package com.galrolin.caisse.beans.utils;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;

import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.fragment.pos.editDialog.ArticleEditDialogFragment;
import com.galrolin.caisse.fragment.pos.editDialog.CustomCategoryEditDialogFragment;
import com.galrolin.caisse.fragment.pos.editDialog.DiscountEditDialogFragment;
import com.galrolin.caisse.fragment.pos.editDialog.PosActionEditDialogFragment;

/**
 * This class is used to display the edit dialog matching the type of genericItem
 */
public class GenericItemDialogManager{

    Activity activity;
    GenericItem genericItem;

    public GenericItemDialogManager(Activity activity, GenericItem genericItem) {
        this.activity = activity;
        this.genericItem = genericItem;
    }

    /**
     * Shows DialogFragment
     */
    public void show(){
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();

        // The item's type name, such as ARTICLE, is used as the fragment tag when the dialog is
        // shown.
        getItemEditDialog(this.genericItem.getType()).show(activity.getFragmentManager(), genericItem.getType().name());

        ft.commit();
    }

    /**
     * Decides which dialog genericItem will be shown
     * @param type
     * @return DialogFragment
     */
    public DialogFragment getItemEditDialog(GenericItem.TYPE type)
    {
        // Only these four types build a dialog; any other type skips the switch and gets null.
        switch (type)
        {
            case ARTICLE:
                return ArticleEditDialogFragment.newInstance(genericItem.getId());
            case DISCOUNT:
                return DiscountEditDialogFragment.newInstance(genericItem.getId());
            case CUSTOM_CATEGORY:
                return CustomCategoryEditDialogFragment.newInstance(genericItem.getId());
            case POS_ACTION:
                // Unlike the other types, a POS action's dialog also receives the item's position.
                return PosActionEditDialogFragment.newInstance(genericItem.getId(), genericItem.getPosition());
        }

        return null;

    }
}
