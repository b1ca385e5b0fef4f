/*
 * Shows a read-only dialog listing the supported printer series, each label built from a string
 * resource and prefixed with "EPSON ". The view comes from CustomDialogFragment through
 * super.onCreateView. This class only fills the view's list and supplies the layout id and title.
 */
package com.galrolin.caisse.fragment.settings.printer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.SimpleAdapter;
import com.galrolin.caisse.fragment.CustomDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompliantPrinterListDialogFragment extends CustomDialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);

        // The view returned by super must contain R.id.admin_item_list, or list is null here.
        ListView list = layout.findViewById(R.id.admin_item_list);
        // The order of these ids is the order shown in the dialog; no sorting is applied.
        List<Integer> resources = Arrays.asList(
                R.string.printerseries_h6000,
                R.string.printerseries_l90,
                R.string.printerseries_m10,
                R.string.printerseries_m30,
                R.string.printerseries_p20,
                R.string.printerseries_p60,
                R.string.printerseries_p60ii,
                R.string.printerseries_p80,
                R.string.printerseries_t20,
                R.string.printerseries_t70,
                R.string.printerseries_t81,
                R.string.printerseries_t82,
                R.string.printerseries_t83,
                R.string.printerseries_t88,
                R.string.printerseries_t90,
                R.string.printerseries_t90kp,
                R.string.printerseries_u220,
                R.string.printerseries_u330
        );

        // Sized to the id count, because every id yields exactly one label.
        List<String> series = new ArrayList<>(resources.size());
        for (int id : resources) {
            series.add("EPSON " + getString(id));
        }
        list.setAdapter(new SimpleAdapter(getActivity(), series));

        return layout;
    }

    @Override
    protected int getLayoutId() {
        // The layout named here must hold the admin_item_list ListView looked up in onCreateView.
        return R.layout.dialog_compliant_printer;
    }

    @Override
    protected String setTitle() {
        return "Imprimantes compatibles";
    }
}
