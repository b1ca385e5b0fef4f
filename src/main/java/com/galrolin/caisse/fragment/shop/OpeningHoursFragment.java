/*
 * Runs the opening-hours step of shop setup: it loads the shop through ShopConfigurator, shows one
 * row of time fields per day, and lets each field be set through a shared time picker. The layout
 * has four fields per day when the shop closes at lunch and two otherwise, while textviewHours
 * always lists four column ids for every day. Ids missing from the chosen layout are skipped.
 * Editing a field in the first open day's row enables a button that copies that row to the other
 * stored days. Pressing next validates the rows, stores them on the shop, saves it and tells the
 * host activity the step is done.
 */
package com.galrolin.caisse.fragment.shop;

import android.app.Activity;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.business.OpeningHour;
import com.galrolin.caisse.beans.business.Shop;
import com.galrolin.caisse.dialogs.TimePickerFragment;
import com.galrolin.caisse.utils.ShopConfigurator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class   OpeningHoursFragment extends Fragment implements View.OnClickListener {

    Shop shop;
    ShopConfigurator configurator;
    Button applyToAll;
    Button next;
    ShopConfigurator.onStepFinalizedListener listener;
    /**
     * Seven rows of four view ids; a row's index is the day index used with OpeningHour.DAYS in
     * checkAndBind and with getDayIndex in applyToAll, and columns 0 to 3 are morning open,
     * morning close, afternoon open and afternoon close, matching bindHour.
     */
    Integer[][] textviewHours = new Integer[][]{
        {R.id.openinhours_textview_morning_open_mon, R.id.openinhours_textview_morning_close_mon, R.id.openinhours_textview_afternoon_open_mon, R.id.openinhours_textview_afternoon_close_mon},
        {R.id.openinhours_textview_morning_open_tue, R.id.openinhours_textview_morning_close_tue, R.id.openinhours_textview_afternoon_open_tue, R.id.openinhours_textview_afternoon_close_tue},
        {R.id.openinhours_textview_morning_open_wed, R.id.openinhours_textview_morning_close_wed, R.id.openinhours_textview_afternoon_open_wed, R.id.openinhours_textview_afternoon_close_wed},
        {R.id.openinhours_textview_morning_open_thu, R.id.openinhours_textview_morning_close_thu, R.id.openinhours_textview_afternoon_open_thu, R.id.openinhours_textview_afternoon_close_thu},
        {R.id.openinhours_textview_morning_open_fri, R.id.openinhours_textview_morning_close_fri, R.id.openinhours_textview_afternoon_open_fri, R.id.openinhours_textview_afternoon_close_fri},
        {R.id.openinhours_textview_morning_open_sat, R.id.openinhours_textview_morning_close_sat, R.id.openinhours_textview_afternoon_open_sat, R.id.openinhours_textview_afternoon_close_sat},
        {R.id.openinhours_textview_morning_open_sun, R.id.openinhours_textview_morning_close_sun, R.id.openinhours_textview_afternoon_open_sun, R.id.openinhours_textview_afternoon_close_sun}
    };

    /**
     * One picker instance is reused for every time field; each click replaces its listener, so a
     * chosen time goes to the field clicked last.
     */
    TimePickerFragment timePickerDialogFragment;
    /**
     * Id of the last edited field in the first open day's row; applyToAll copies from the row
     * holding it, and the start value 0 means no such edit yet.
     */
    Integer lastTextViewChangedId;

    {
        timePickerDialogFragment = new TimePickerFragment();
        lastTextViewChangedId = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        configurator = new ShopConfigurator(getActivity().getApplicationContext());
        shop = configurator.getShop();
        // The lunch-break setting decides between the four-field and two-field layout.
        int layout = configurator.isClosedDuringLunchTime() ? R.layout.fragment_opening_hours_four_inputs : R.layout.fragment_opening_hours_two_inputs;
        View root = inflater.inflate(layout, null, false);
        applyToAll = root.findViewById(R.id.openinghours_button_applyall);
        applyToAll.setOnClickListener(this);
        next = root.findViewById(R.id.openingdays_button_next);
        next.setOnClickListener(this);
        for (Integer[] row : textviewHours) {
            for (Integer colId : row) {
                // Ids absent from the inflated layout give null and get no listener or underline.
                TextView tv = root.findViewById(colId);
                if (tv != null) {
                    tv.setOnClickListener(this);
                    // ORs the underline into the existing flags instead of replacing them.
                    tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                }
            }
        }
        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement onStepFinalizedListener, otherwise this cast throws
        // ClassCastException.
        listener = (ShopConfigurator.onStepFinalizedListener) activity;
    }

    @Override
    public void onClick(final View view) {
        // Next only moves on when every started day is complete; a failed check leaves the shop
        // untouched and shows a toast.
        if (view.getId() == R.id.openingdays_button_next) {
            if (checkAndBind()) {
                next();
            }
            return;
        }
        if (view.getId() == R.id.openinghours_button_applyall) {
            applyToAll();
            return;
        }
        // Any view reaching here is treated as a time field, which are the TextViews registered in
        // onCreateView.
        if (!(view instanceof TextView)) {
            return;
        }
        timePickerDialogFragment.setListener(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                // Pads hour and minute to two digits, so hour 9 and minute 5 give 09:05.
                String sHour = hour < 10 ? "0" + hour : String.valueOf(hour);
                String sMinute = minute < 10 ? "0" + minute : String.valueOf(minute);
                ((TextView) view).setText(String.format("%s:%s", sHour, sMinute));
                // Only edits in the first open day's row enable the copy button and become the
                // copy source.
                if (isInFirstDayOpen(view.getId())) {
                    enableButtonApply();
                    lastTextViewChangedId = view.getId();
                }
            }
        });
        timePickerDialogFragment.show(getFragmentManager(), "timePicker");
    }

    /**
     * Indique si le champ de texte passé en parametre est bien dans le premier jour d'ouverture
     * pour tout les cas où plusieurs jours sont configurés afin d'afficher le bouton "meme horaire pour tous les autres"
     */
    private boolean isInFirstDayOpen(int currentViewId) {
        // The result is -1 when the shop has no opening hours yet, which no row index matches.
        Integer indiceOfFirstDayConfigured = getFirstDayOpenIndex();
        for(int i = 0; i < textviewHours.length; i++) {
            // Finds the table row holding the view by comparing id arrays by content, then checks
            // whether that row's index is the first open day.
            if (Arrays.equals(this.textviewHours[i], this.getRowFromColId(currentViewId))) {
                if (i == indiceOfFirstDayConfigured) {
                    return true;
                }
            }
        }
        return false;
    }

    private Integer getFirstDayOpenIndex() {
        // Returns the day index of the first stored opening hour; the loop never goes past its
        // first element.
        for (OpeningHour openingHour : shop.getOpeningHours()) {
            return openingHour.getDayIndex();
        }
        return -1;
    }

    private boolean isTextViewFilled(int viewId) {
        TextView tv = getView().findViewById(viewId);
        // A field counts as filled when it exists and no longer shows the placeholder text
        // R.string.opening_hour_empty.
        return !(tv == null || tv.getText().toString().equals(this.getString(R.string.opening_hour_empty)));
    }

    private Integer[] getRowFromColId(int colId) {
        for (Integer[] row : this.textviewHours) {
            for (Integer cell : row) {
                // The Integer cell is unboxed for this comparison, so ids are compared by value.
                if (cell == colId) {
                    return row;
                }
            }
        }
        // Returns null when the id is in no row.
        return null;
    }

    private void enableButtonApply() {
        this.applyToAll.setEnabled(true);
        this.applyToAll.setTextColor(getResources().getColor(R.color.orange_banner));
    }

    private void applyToAll() {
        List<Integer> daysWithHours = new ArrayList<>();
        // Targets are the days stored on the shop when the fragment was created, not the days
        // currently filled on screen; entries with day index -1 are left out.
        for (OpeningHour oh : shop.getOpeningHours()) {
            int indice = oh.getDayIndex();
            if (-1 != indice) {
                daysWithHours.add(indice);
            }
        }
        Integer[] sourceRow = getRowFromColId(lastTextViewChangedId);
        for (Integer dayIndex : daysWithHours) {
            Integer[] rowToChange = this.textviewHours[dayIndex];
            // Copies column by column, so column i of the source row goes to column i of each
            // target, the source row included; target columns absent from the layout are skipped.
            for (int i = 0; i <  rowToChange.length; i++) {
                TextView tv = getView().findViewById(rowToChange[i]);
                if (tv != null) {
                    tv.setText(((TextView) getView().findViewById(sourceRow[i])).getText());
                }
            }
        }

    }

    private boolean checkAndBind() {
        List<OpeningHour> openingHours = new ArrayList<>();
        for (int i = 0; i < textviewHours.length; i++) {
            // A day whose first field still shows the placeholder is treated as closed and left
            // out of the result.
            if(!isTextViewFilled(textviewHours[i][0])) {
                continue;
            }
            OpeningHour oh = new OpeningHour();
            oh.setDay(OpeningHour.DAYS[i]);
            for (int j = 0; j < textviewHours[i].length; j++) {
                TextView tv = getView().findViewById(textviewHours[i][j]);
                if (tv != null) {
                    // Once a day is started every field present in the layout must be set; for
                    // example morning open set but morning close empty shows the incomplete
                    // message naming the day and returns false before the shop is changed.
                    if(!isTextViewFilled(textviewHours[i][j])) {
                        Toast.makeText(getActivity(), getString(R.string.opening_hour_incomplete, oh.getDay()), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    bindHour(oh, j, tv.getText().toString());
                }
            }
            openingHours.add(oh);
        }
        // Replaces the whole list, so days cleared on screen are dropped from the shop.
        shop.setOpeningHours(openingHours);
        return true;
    }

    private void bindHour(OpeningHour oh, int index, String str) {
        // The column index selects the OpeningHour setter in the same order as the columns of
        // textviewHours.
        if(index == 0) {
            oh.setMorningOpen(str);
        } else if (index == 1 && str != null) {
            oh.setMorningClose(str);
        } else if (index == 2 && str != null) {
            oh.setAfternoonOpen(str);
        } else if (index == 3) {
            oh.setAfternoonClose(str);
        }
    }
    /**
     * On sauvegarde les données saisies et passe à la prochaine étape.
     * La validation des saisies s'est faite avant.
     */
    private void next() {
        configurator.saveShop(shop, ShopConfigurator.STEP.OPENING_HOURS);
        listener.onStepFinalized(ShopConfigurator.STEP.OPENING_HOURS);
    }
}
