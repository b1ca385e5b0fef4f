/*
 * Runs the unusual-closures step of shop setup: a ListView backed by UnusualClosureAdapter shows
 * rows, each with a from date, an until date and a closure spinner. The adapter reports date taps
 * through onDateFromSelected or onDateToSelected with the row's index and views, and the fragment
 * opens a shared date picker and writes the chosen day as dd/MM into that row. When the last row
 * gets both dates, the adapter is grown and refreshed so a new blank row appears. Pressing next
 * reads every row, keeps those with both dates, stores them on the shop loaded from
 * ShopConfigurator, saves it and tells the host activity the step is done.
 */
package com.galrolin.caisse.fragment.shop;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.UnusualClosureAdapter;
import com.galrolin.caisse.beans.business.Shop;
import com.galrolin.caisse.beans.business.UnusualClosure;
import com.galrolin.caisse.dialogs.DatePickerFragment;
import com.galrolin.caisse.utils.ShopConfigurator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UnusualClosuresFragment extends Fragment implements View.OnClickListener, UnusualClosureAdapter.OnDateSelectedListener {

    ListView listView;
    UnusualClosureAdapter adapter;
    ShopConfigurator configurator;
    ShopConfigurator.onStepFinalizedListener listener;
    /**
     * One picker is shared by every row; each callback replaces its listener, so the date goes to
     * the views of the row tapped last.
     */
    DatePickerFragment datePickerFragment;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_unusual_closures, null, false);
        this.listView = root.findViewById(R.id.unusual_closures_listview_container);
        this.configurator = new ShopConfigurator(getActivity().getApplicationContext());
        // The fragment is passed as the adapter's OnDateSelectedListener, which routes date taps
        // to the two callbacks below.
        this.adapter = new UnusualClosureAdapter(1, getActivity().getApplicationContext(), this);
        listView.setAdapter(this.adapter);
        root.findViewById(R.id.unusual_closures_button_next).setOnClickListener(this);
        datePickerFragment = new DatePickerFragment();
        return root;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.unusual_closures_button_next) {
            next();
        }
    }

    private void next() {
        List<UnusualClosure> closures = bind();
        // The shop is read from the configurator at this point and only its unusual closures are
        // replaced before saving.
        Shop shop = configurator.getShop();
        shop.setUnusualClosures(closures);
        configurator.saveShop(shop, ShopConfigurator.STEP.UNUSUAL_CLOSURE);
        listener.onStepFinalized(ShopConfigurator.STEP.UNUSUAL_CLOSURE);
    }

    /**
     * On relit les saisies de chaque ligne de la liste et on ne garde que celles dont les dates sont renseignées
     */
    private List<UnusualClosure> bind() {
        List<UnusualClosure> closures = new ArrayList<>();
        for (int i = 0; i < listView.getCount(); i++) {
            // The adapter keeps every row it made, also those scrolled off screen.
            LinearLayout view = (LinearLayout) adapter.getView(i, null, listView);
            UnusualClosure uc = new UnusualClosure();
            TextView tv = view.findViewById(R.id.unusual_closures_textview_from);
            uc.setFromDate(tv.getText().toString());
            tv = view.findViewById(R.id.unusual_closures_textview_to);
            uc.setUntilDate(tv.getText().toString());
            uc.setIsClosure(isClosure(view.findViewById(R.id.unusual_closures_spinner_isclosure)));
            // A row with either date blank, such as a trailing empty row, is dropped; if none
            // remain an empty list is still saved.
            if (uc.getFromDate() == null || uc.getUntilDate() == null
                    || uc.getFromDate().trim().length() == 0 || uc.getUntilDate().trim().length() == 0) {
                continue;
            }
            closures.add(uc);
        }
        return closures;
    }

    private void showCalendar() {
        this.datePickerFragment.show(getFragmentManager(), "datepicker");
    }

    private String formatDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // DatePicker months start at 0 like Calendar's, so they pass through unchanged; the dd/MM
        // pattern drops the year, and month index 0 with day 5 prints 05/01.
        calendar.set(year, month, day);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM");
        return sdf.format(calendar.getTime());
    }

    private Boolean isClosure(Spinner spinner) {
        // Spinner position 1 means a closure; every other position, including no selection, gives
        // false.
        return spinner.getSelectedItemPosition() == 1;
    }

    @Override
    public void onDateFromSelected(final int index, final TextView from, final TextView to, final Spinner isClosure) {
        this.datePickerFragment.setListener(new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String date = formatDate(year, monthOfYear, dayOfMonth);
                // Writes the date, then checks whether both dates of that row are now set so the
                // list can grow.
                from.setText(date);
                addNewLineIfOk(index, from, to);
            }
        });
        this.showCalendar();
    }

    @Override
    public void onDateToSelected(final int index, final TextView from, final TextView to, final Spinner isClosure) {
        this.datePickerFragment.setListener(new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String date = formatDate(year, monthOfYear, dayOfMonth);
                to.setText(date);
                addNewLineIfOk(index, from, to);
            }
        });
        this.showCalendar();
    }

    private void addNewLineIfOk (int index, TextView from, TextView to) {
        if (from.getText().toString().trim().length() == 0) {
            return;
        }
        if (to.getText().toString().trim().length() == 0) {
            return;
        }
        // With 3 rows, completing row index 2 adds a fourth row, while completing row index 1 adds
        // nothing.
        if(this.adapter.getCount() != index+1) { // on ajoute une nouvelle ligne vierge que si l'on est à la derniere ligne
            return;
        }
        // Grows the adapter and refreshes it so the ListView draws the new blank row.
        this.adapter.inc();
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement onStepFinalizedListener, otherwise this cast throws
        // ClassCastException.
        this.listener = (ShopConfigurator.onStepFinalizedListener) activity;
    }
}
