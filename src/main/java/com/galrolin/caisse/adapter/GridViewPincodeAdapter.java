/*
 * Adapter for a fixed 12-cell PIN keypad. Positions 0 to 8 show digits 1 to 9, position 9 is an
 * empty spacer, position 10 shows 0 and position 11 is an arrow cell. getItem returns null and
 * every id is 0, so callers map taps by position.
 */
package com.galrolin.caisse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.utils.ui.Fonts;

public class GridViewPincodeAdapter extends BaseAdapter{

	private Context appContext;

	public GridViewPincodeAdapter(Context appContext) {
		this.appContext = appContext;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View grid;

		// The spacer and arrow are built fresh each time rather than from convertView, since a
		// recycled view may be a digit cell.
		if (position == 9) {

			grid = new View(appContext);
			grid.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

			return grid;

		} else if(position == 11){

			grid = View.inflate(appContext, R.layout.pincode_item_arrow, null);

			return grid;

		} else {
			// Only a digit cell is reused; the spacer and the arrow have no number view.
			if (convertView == null || convertView.findViewById(R.id.textViewPincodeNumber) == null) {

				grid = View.inflate(appContext, R.layout.pincode_item, null);

				TextView numberView = grid.findViewById(R.id.textViewPincodeNumber);
				// A position shows digit position + 1, so position 4 shows "5". Position 10 is the
				// special case that shows 0.
				numberView.setText(position == 10 ? "0" : String.valueOf(position + 1));
				Fonts.setHelveticaLight(numberView, appContext);

			} else {

				grid = convertView;
				// A reused digit cell shows the digit of this position, not of the one it was built for.
				((TextView) grid.findViewById(R.id.textViewPincodeNumber)).setText(position == 10 ? "0" : String.valueOf(position + 1));

			}
		}
		
		
		return grid;
	}


	@Override
	public int getCount() {
		return 12;
	}


	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}
	
}
