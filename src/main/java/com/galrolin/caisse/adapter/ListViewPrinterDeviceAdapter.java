/*
 * Lists discovered printers with a fixed brand label, the device name and a check mark on the
 * selected one. Selection lives in the PrinterDevice objects of the list passed in, which is kept
 * by reference. A tap clears the flag on every device, sets it on the tapped one and redraws, so
 * after a tap exactly one device in the list is selected.
 */
package com.galrolin.caisse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.printer.PrinterDevice;

import java.util.ArrayList;
import java.util.List;

public class ListViewPrinterDeviceAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The initial empty list is replaced by the constructor's argument.
	 */
	private List<PrinterDevice> devices = new ArrayList<PrinterDevice>();

	public ListViewPrinterDeviceAdapter(Context context, List<PrinterDevice> devices) {
		this.context = context;
		this.devices = devices;
	}

	/**
	 * Retourne le nombre d'éléments
	 */
	public int getCount() {
		return devices.size();
	}

	/**
	 * Retourne un item
	 */
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Retourne l'id de l'item
	 */
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Retourne la vue de l'item
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.printer_discovery_list_item, null);
		}

		final  PrinterDevice device = devices.get(position);

		TextView tvbrand = convertView.findViewById(R.id.printerbrand);
		// The brand text is a fixed string, not read from the device.
		tvbrand.setText("EPSON");

		TextView tvmodel = convertView.findViewById(R.id.printermodel);
		tvmodel.setText(device.getDeviceName());

		ImageView imgchecked = convertView.findViewById(R.id.img_checked);

		// INVISIBLE rather than GONE keeps the check image's space in the layout whether the row
		// is selected or not.
		if (device.getSelected())
			imgchecked.setVisibility(View.VISIBLE);
		else
			imgchecked.setVisibility(View.INVISIBLE);

		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Every flag is cleared first, so setting the tapped device afterwards leaves only
				// that one selected.
				for (PrinterDevice pd:devices){
					pd.setSelected(false);	
				}
				device.setSelected(true);
				// Redraws all rows, so the check image moves to the newly selected device.
				ListViewPrinterDeviceAdapter.this.notifyDataSetChanged();
			}

		});

		return convertView;
	}
}
