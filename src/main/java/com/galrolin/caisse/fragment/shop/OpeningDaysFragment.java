/*
 * Runs the shop-creation step that records opening days and whether the shop closes at lunch.
 * Monday to Friday start checked. Pressing next adds one OpeningHour per checked day to the shop
 * held by ShopConfigurator, stores the lunch flag, saves under STEP.OPENING_DAYS and notifies the
 * hosting activity.
 */
package com.galrolin.caisse.fragment.shop;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.business.OpeningHour;
import com.galrolin.caisse.beans.business.Shop;
import com.galrolin.caisse.utils.ShopConfigurator;

public class OpeningDaysFragment extends Fragment implements View.OnClickListener{

    Button next;
    /**
     * Monday to Sunday in order; each index also selects the matching entry of OpeningHour.DAYS in
     * bindShop.
     */
    Integer[] checkboxDays = {
            R.id.openingdays_checkbox_monday, R.id.openingdays_checkbox_tuesday,
            R.id.openingdays_checkbox_wednesday, R.id.openingdays_checkbox_thursday,
            R.id.openingdays_checkbox_friday, R.id.openingdays_checkbox_saturday,
            R.id.openingdays_checkbox_sunday
    };
    RadioButton isClosed;
    RadioButton isNotClosed;
    ShopConfigurator.onStepFinalizedListener listener;
    ShopConfigurator configurator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_opening_days, null, false);
        isClosed = view.findViewById(R.id.openingdays_radio_close_yes);
        isNotClosed = view.findViewById(R.id.openingdays_radio_close_no);
        next = view.findViewById(R.id.openingdays_button_next);
        next.setOnClickListener(this);
        configurator = new ShopConfigurator(getActivity().getApplicationContext());
        // Stopping two short of the end checks only the first five ids, Monday to Friday.
        for (int i=0; i<checkboxDays.length -2; i++) {
            CheckBox day = view.findViewById(checkboxDays[i]);
            day.setChecked(true);
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (ShopConfigurator.onStepFinalizedListener)activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.openingdays_button_next:
                next();
                break;
        }
    }

    private void next() {
        // The shop is bound and saved before the host is told the step is finished.
        bindShop();
        listener.onStepFinalized(ShopConfigurator.STEP.OPENING_DAYS);
    }

    private void bindShop() {
        Shop shop = configurator.getShop();
        View v = getView();
        // Only checked days produce an entry, appended to the shop's existing list; for example,
        // Monday and Wednesday checked add DAYS[0] and DAYS[2].
        for (int i=0; i<checkboxDays.length; i++) {
            CheckBox day = v.findViewById(checkboxDays[i]);
            if(day.isChecked()) {
                OpeningHour openingHour = new OpeningHour();
                openingHour.setDay(OpeningHour.DAYS[i]);
                shop.getOpeningHours().add(openingHour);
            }
        }
        // Only the "yes" radio is read; its checked state becomes the lunch-closing flag.
        configurator.setIsClosedDuringLunchTime(isClosed.isChecked());
        configurator.saveShop(shop, ShopConfigurator.STEP.OPENING_DAYS);
    }
}
