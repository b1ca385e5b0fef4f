package com.galrolin.caisse.helpers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

/**
 * Base for admin form fragments: the host asks for an empty form or for the entity of an id.
 * context is the host activity while the fragment is attached, null otherwise.
 */
public abstract class EditableFragment extends Fragment {

    protected Context context;

    public abstract void newEntity();

    public abstract void loadEntity(Integer id);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }
}
