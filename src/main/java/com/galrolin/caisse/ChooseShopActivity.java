/*
 * Shows the owner's shops in a grid, fetched asynchronously with the owner's access token, and
 * stores the picked shop in the session before moving on to employee selection. Without a saved
 * owner it sends the user to login. Read-only shops lead to a premium dialog. Shop creation first
 * refreshes the owner through a dialog to learn premium status, then either opens creation or, for
 * a non-premium owner who already has a shop, shows the same premium dialog. Back press and the
 * logout menu item both go through a confirmation dialog before logout.
 */
package com.galrolin.caisse;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrolin.caisse.adapter.GridViewShopAdapter;
import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.baseActivity.BaseMenuOwnerActivity;
import com.galrolin.caisse.beans.business.Shop;
import com.galrolin.caisse.beans.user.Employee;
import com.galrolin.caisse.dialogs.LogoutOwnerDialogFragment;
import com.galrolin.caisse.dialogs.PremiumDialogFragment;
import com.galrolin.caisse.fragment.employees.RefreshEmployeeDialogFragment;
import com.galrolin.caisse.helpers.CurrencyHelper;
import com.galrolin.caisse.helpers.ImageHelper;
import com.galrolin.caisse.listener.RefreshEmployeeListener;
import com.galrolin.caisse.repository.ShopRepository;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.Toaster;
import com.galrolin.caisse.utils.ui.Fonts;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChooseShopActivity extends BaseMenuOwnerActivity implements View.OnClickListener {

	private GridView gridview;

	/**
	 * Filled by the success callback in fetchShops and null until then, a case getShopById
	 * handles.
	 */
	private List<Shop> shops;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(SessionManager.getOwner(this) == null) {
			startActivity(new Intent(this, LoginActivity.class));
			// Returning here skips the fetch and all view setup.
			return;
		}

		fontThemAll();

		fetchShops();


		ImageLoader.getInstance().init(ImageHelper.getDefaultConfig(this));

		gridview = findViewById(R.id.choose_shops_listview_shops);

		findViewById(R.id.menu_icon).setOnClickListener(this);
		findViewById(R.id.choose_shops_button_create_shop).setOnClickListener(this);

	}

	private void fetchShops() {
		Employee user = SessionManager.getOwner(this);
		if(user == null) {
			Toast.makeText(this, "Veuillez vous reconnecter", Toast.LENGTH_SHORT).show();
			return;
		}
		String token = user.getAccessToken();
		ShopRepository shopR = new ShopRepository(this);
		shopR.getShops(token, new EntitiesCallback<Shop>() {
			@Override
			public void onError(String errorMessage) {
				// A null message from the repository is replaced with a generic error text.
				errorMessage = (errorMessage == null) ? "Une erreur est survenue" : errorMessage;
				Toast.makeText(ChooseShopActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(List<Shop> shops) {
				ChooseShopActivity.this.shops = shops;
				renderShops();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.choose_shops_button_create_shop:
				if(SessionManager.getOwner(this) == null) {
					Toaster.toast(this, "Reconnectez vous");
					return;
				}

				DialogFragment dialogFragment = new RefreshEmployeeDialogFragment();

				dialogFragment.show(getFragmentManager(), "RefreshEmployeeDialogFragment");
				RefreshEmployeeDialogFragment refreshDialog = (RefreshEmployeeDialogFragment) dialogFragment;

				refreshDialog.setListener(new RefreshEmployeeListener() {
					@Override
					public void onRefreshed(Employee employee) {
						final boolean isPremium = employee.isPremium();
						// Non-premium owners may create a shop only while they have none; with 0
						// shops, size() < 1 lets creation go ahead, and with 1 shop the premium
						// dialog opens for shops.get(0).
						if(isPremium || shops.size() < 1) {
							ChooseShopActivity.this.startActivity(new Intent(getApplicationContext(), CreateShopActivity.class));
						} else {
							PremiumDialogFragment premiumDialog = new PremiumDialogFragment();
							premiumDialog.setShopId(shops.get(0).getId());
							premiumDialog.setOriginAction("chooseshop");
							FragmentManager fm = getFragmentManager();
							premiumDialog.show(fm, "ChangePasswordDialogFragment");
						}
					}
				});

				break;
			case R.id.menu_icon:
				// After toggleMenu, control falls through to default, which only breaks.
				toggleMenu();
			default:
				break;
		}
	}

	private void renderShops() {
		gridview.setAdapter(new GridViewShopAdapter(ChooseShopActivity.this, shops));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
			                        long id) {
				View labelView = itemView.findViewById(R.id.grid_shop_item_label);
				// The shop id comes from the tag on the item's label view, and a click on an item
				// without a tag does nothing.
				Integer shopId = (Integer) labelView.getTag();
				if(shopId == null) {
					return;
				}
				Shop shop = getShopById(shopId);
				if(shop != null) {
					chooseShop(shop);
				} else {
					Log.i("Choose_shop", String.format("Shop %d est null", shopId));
					Toast.makeText(ChooseShopActivity.this, "Cannot choose this shop", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void chooseShop(Shop shop) {
		// A read-only shop is not opened; the premium dialog is shown instead.
		if(shop.isReadonly()) {
			PremiumDialogFragment premiumDialog = new PremiumDialogFragment();
			premiumDialog.setShopId(shops.get(0).getId());
			premiumDialog.setOriginAction("chooseshop");
			FragmentManager fm = getFragmentManager();
			premiumDialog.show(fm, "ChangePasswordDialogFragment");
		} else {
			// reloadShopCurrency receives only a context, so the shop is saved to the session
			// before it runs.
			SessionManager.saveShop(shop, getApplicationContext());
			CurrencyHelper.reloadShopCurrency(this);
			nextActivity();
		}

	}

	private void nextActivity() {
		startActivity(new Intent(this, ChooseEmployeesActivity.class));
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.choose_shop, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_logout:
				showConfirmationLogout();
				break;
			case R.id.action_settings:
				startActivity(new Intent(this, OwnerSettingActivity.class));
				break;
			default:
				break;
		}

		// Both handled items still fall through to the superclass, and its result is returned.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Ids are compared after an int cast, matching the Integer tag read in renderShops; null shops
	 * or no match gives null.
	 */
	private Shop getShopById(int id) {
		if(shops == null) {
			return null;
		}
		for(Shop shop : shops) {
			if((int)shop.getId() == id) {
				return shop;
			}
		}
		return null;
	}

	private void fontThemAll() {
		final String font = "font/HelveticaNeue_Light.ttf";

		Integer [] tabIds = {
				R.id.choose_shops_button_create_shop
		};
		// Only the create-shop button is in the list of views that get the light font.
		Fonts.fontThemAll(tabIds, font, this);
	}

	@Override
	protected void showConfirmationLogout() {
		LogoutOwnerDialogFragment dialog = new LogoutOwnerDialogFragment();
		dialog.setLogoutConfirmedListener(new LogoutOwnerDialogFragment.OnLogoutConfirmedListener() {
			@Override
			public void onLogoutConfirmed() {
				logout();
			}
		});
		dialog.show(getFragmentManager(), "LogoutOwnerDialogFragment");
	}

	@Override
	public void onBackPressed() {
		// Back from the shop list always asks for logout confirmation instead of leaving.
		showConfirmationLogout();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_choose_shop;
	}

}
