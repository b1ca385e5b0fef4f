/*
 * Lets a cashier pick a shop employee and confirm with a PIN, or lets a premium owner register a
 * new employee, with each screen swapped into one container. The integer currentFrag tracks the
 * shown screen. A back press therefore either pops to the list or, from the list, disconnects the
 * shop, behind an owner password when the session asks for one. Adding an employee first refreshes
 * the owner through a dialog, whose callback chooses between the register screen and a premium
 * offer. PIN success and user creation both set the state back to the list.
 */
package com.galrolin.caisse;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.galrolin.caisse.beans.user.Employee;
import com.galrolin.caisse.beans.user.ShopEmployee;
import com.galrolin.caisse.dialogs.PremiumDialogFragment;
import com.galrolin.caisse.dialogs.ShopDisconnectionDialogFragment;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.event.Listener;
import com.galrolin.caisse.fragment.employees.ChooseEmployeesFragment;
import com.galrolin.caisse.fragment.employees.PincodeFragment;
import com.galrolin.caisse.fragment.employees.RefreshEmployeeDialogFragment;
import com.galrolin.caisse.fragment.employees.RegisterShopEmployeeFragment;
import com.galrolin.caisse.fragment.register.RegisterUserFragment;
import com.galrolin.caisse.helpers.ImageHelper;
import com.galrolin.caisse.helpers.KeyBoardHelper;
import com.galrolin.caisse.listener.RefreshEmployeeListener;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.Toaster;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ChooseEmployeesActivity extends Activity
        implements
        ChooseEmployeesFragment.OnShopEmployeeSelectedListener,
        RegisterUserFragment.onUserCreatedListener<ShopEmployee> {

	/**
	 * Screen codes for currentFrag; onBackPressed only checks whether the value equals
	 * FRAG_LIST_EMP.
	 */
	private static final int FRAG_LIST_EMP = 2;
	private static final int FRAG_CREATE_EMP = 4;
	private static final int FRAG_PIN = 3;

	private int currentFrag = FRAG_LIST_EMP;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_employees);
		// The fragment is built on every call but added only on a fresh start, because after
		// recreation the fragment manager restores the screen that was shown.
		Fragment fr = new ChooseEmployeesFragment();

		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, fr, "choose")
					.commit();
		}

		ImageLoader.getInstance().init(ImageHelper.getDefaultConfig(this));

		Intent intent = getIntent();
		// An optional "message" extra from the launching screen is shown as a long toast.
		if(intent.hasExtra("message")) {
			Toast.makeText(this, intent.getStringExtra("message"), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_choose_employees_container, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onShopEmployeeSelected(ShopEmployee shopEmployee) {
		/** on doit entrer le pincode ! */
		Gson gson = new Gson();
		// The selected employee is serialized with Gson and passed to the PIN screen as the
		// "shopEmployee" string argument.
		String shopEmArg = gson.toJson(shopEmployee);
		Bundle arguments = new Bundle();
		arguments.putString("shopEmployee", shopEmArg);
		PincodeFragment frag = new PincodeFragment();
		frag.setArguments(arguments);

		switchFragment(frag, "pin");
		currentFrag = FRAG_PIN;

		// When the PIN screen reports success, the state returns to the list, so the next back
		// press takes the disconnect path.
		EventBus.getInstance().addOnlyOneListener("pincode.success", new Listener() {
			@Override
			public void onEvent(String eventName, com.galrolin.caisse.event.Error error, Object data) {
				currentFrag = FRAG_LIST_EMP;
			}
		});
	}

	@Override
	public void onButtonAddShopEmployeeClicked() {

		// Without a stored owner there is nothing to refresh, so the user is told to reconnect.
		if(SessionManager.getOwner(this) == null) {
			Toaster.toast(this, "Reconnectez vous");
			return;
		}

		// The listener is attached after show, and the refreshed owner arrives later through
		// onRefreshed.
		DialogFragment dialogFragment = new RefreshEmployeeDialogFragment();

		dialogFragment.show(getFragmentManager(), "RefreshEmployeeDialogFragment");

		RefreshEmployeeDialogFragment refreshDialog = (RefreshEmployeeDialogFragment) dialogFragment;
		refreshDialog.setListener(new RefreshEmployeeListener() {
			@Override
			public void onRefreshed(Employee employee) {
				final boolean isPremium = employee.isPremium();
				// Only premium owners reach the register screen; others get the premium dialog for
				// the current session shop's id.
				if(isPremium) {
					switchFragment(new RegisterShopEmployeeFragment(), "register");
					currentFrag = FRAG_CREATE_EMP;
				} else {
					PremiumDialogFragment premiumDialog = new PremiumDialogFragment();
					premiumDialog.setShopId(SessionManager.getShop(ChooseEmployeesActivity.this).getId());
					premiumDialog.setOriginAction("chooseemployees");
					FragmentManager fm = getFragmentManager();
					premiumDialog.show(fm, "ChangePasswordDialogFragment");
				}
			}
		});
	}

	public void switchFragment(Fragment frag, String whatAmIString) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Every switch goes on the back stack, so super.onBackPressed pops back to the previous
		// screen.
		ft.replace(R.id.container, frag, whatAmIString).addToBackStack(null).commit();
	}

	@Override
	public void onBackPressed() {
		// Any screen other than the list pops one back-stack entry and resets the state; for
		// example, back from the register screen returns to the employee list.
		if(currentFrag != FRAG_LIST_EMP) {
			super.onBackPressed();
			currentFrag = FRAG_LIST_EMP;

			return;
		}

		// From the list, back means leaving the shop; when the session flag asks for it,
		// disconnection runs only after the owner password dialog reports success.
		boolean needsPassword = SessionManager.isOwnerPasswordNeededForShopDisconnection(this);
		if(needsPassword) {
			ShopDisconnectionDialogFragment dialog = new ShopDisconnectionDialogFragment();
			dialog.setListener(new ShopDisconnectionDialogFragment.OnPasswordOwnerSubmitListener() {
				@Override
				public void onPasswordOwnerSuccess() {
					disconnectShop();
				}
			});
			dialog.show(getFragmentManager(), "ShopDisconnectionDialogFragment");

			return;
		} else {
			disconnectShop();
		}

	}

	private void disconnectShop() {
		// Clears the saved shop, receipt info and printer before opening shop selection, so that
		// screen starts with no shop chosen.
		SessionManager.saveShop(null, this);
		SessionManager.saveReceiptInfo(this, null);
		SessionManager.removePrinter(this);
		startActivity(new Intent(this, ChooseShopActivity.class));
	}

	@Override
	public void onUserCreated(ShopEmployee shopEmployee) {
		// A new list fragment replaces the register form on the back stack, rather than the form
		// being popped.
		Fragment frag = new ChooseEmployeesFragment();
		switchFragment(frag, "choose");
		KeyBoardHelper.hideKeyboard(this);
		currentFrag = FRAG_LIST_EMP;
	}
}
