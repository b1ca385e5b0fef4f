/*
 * Grid of shop employees followed by one extra add cell. Each employee cell shows the employee's
 * short name and tags the name view with the employee id. It also loads the photo through the
 * universal image loader when one is set. The add cell tags the name view with -1, so a click
 * handler can tell the two kinds apart by the tag.
 */
package com.galrolin.caisse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.user.ShopEmployee;
import com.galrolin.caisse.helpers.ImageHelper;
import com.galrolin.caisse.utils.ui.Fonts;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GridViewShopEmployeeAdapter extends BaseAdapter{

	private List<ShopEmployee> shopEmployees = new ArrayList<ShopEmployee>();

	private Context appContext;

	public GridViewShopEmployeeAdapter(Context appContext, List<ShopEmployee> shopEmployees) {
		this.appContext = appContext;
		this.shopEmployees = shopEmployees;
	}

	@Override
	public int getCount() {
		
		int size = this.shopEmployees.size();
		
		// The extra cell is the add entry: 3 employees give 4 cells, and position 3 is the add
		// cell.
		return size + 1 ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			
			convertView = View.inflate(appContext, R.layout.shop_employee_item, null);
			
		} 
		
			TextView textViewEmployeeName = convertView.findViewById(R.id.labelShopEmployee);
			ImageView imageCircularShopEmployee = convertView.findViewById(R.id.circularShopEmployee);
			Fonts.setHelveticaLight(textViewEmployeeName, appContext);
			
			//last item -> add
			if(position == getCount() - 1 ){
				textViewEmployeeName.setText(appContext.getResources().getString(R.string.add));
				
				textViewEmployeeName.setTag(Integer.valueOf(-1));
				
				imageCircularShopEmployee.setImageResource(R.drawable.connexion_users_ajouter_profil);
				
				return convertView;
			}
			
			// Every position below getCount() - 1 maps straight to an index in the employee list.
			ShopEmployee shopEmployee = shopEmployees.get(position);
			
			textViewEmployeeName.setTag(shopEmployee.getId());
			textViewEmployeeName.setText(shopEmployee.getEmployee().getShortName());
			
			String avatarUrl = shopEmployee.getEmployee().getPhoto();
			
			if (avatarUrl != null) {
				// The stored photo path is turned into an image address by
				// ImageHelper.getUrlBOImage before the loader fetches it.
				ImageLoader.getInstance().displayImage(ImageHelper.getUrlBOImage(avatarUrl), imageCircularShopEmployee);
			}
			
			

		return convertView;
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
