/*
 * Four-digit PIN keypad for the shop employee passed as JSON in the "shopEmployee" argument. Each
 * digit tap fills the next empty slot of pin and its circle, and the erase key clears the last
 * filled slot. Once the fourth digit is in, the keypad locks and the code is either sent to log
 * the employee in or, when the employee has no PIN yet, posted as a new PIN. Success on either
 * path goes through goToPos. That saves the employee in the session, clears MemoryCache, fetches
 * receipt info, pops this screen and opens POSActivity.
 */
package com.galrolin.caisse.fragment.employees;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrolin.caisse.POSActivity;
import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.GridViewPincodeAdapter;
import com.galrolin.caisse.asyncs.employee.LoginShopEmployeeAsyncTask;
import com.galrolin.caisse.asyncs.generic.SimpleAsyncTask;
import com.galrolin.caisse.beans.user.Employee;
import com.galrolin.caisse.beans.user.ShopEmployee;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.helpers.ImageHelper;
import com.galrolin.caisse.repository.ReceiptInfoRepository;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.WS.HeadersBuilder;
import com.galrolin.caisse.utils.WS.Routes;
import com.galrolin.caisse.utils.WS.WSResponse;
import com.galrolin.caisse.utils.cache.MemoryCache;
import com.galrolin.caisse.utils.serialization.DeserializationHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.HttpURLConnection;

public class PincodeFragment extends Fragment {
    ShopEmployee shopEmployee;
    /**
     * Entered digits in order, with null marking an empty slot; slots fill left to right, so a
     * non-null pin[3] means all four are set.
     */
    Integer[] pin = new Integer[4];
    /**
     * Circle view ids, index-aligned with pin.
     */
    final Integer[] circles = new Integer[]{
            R.id.pin_circle_0,
            R.id.pin_circle_1,
            R.id.pin_circle_2,
            R.id.pin_circle_3
    };
    /**
     * True when the argument employee has no PIN, which switches the keypad from login to PIN
     * creation.
     */
    private boolean initializePin = false;
    /**
     * Set while a request is pending so taps neither add digits nor start a second request.
     */
    private boolean disabledGrid = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_pincode, container, false);
        // Has to run before initViews, which reads shopEmployee and initializePin.
        extractShopEmployee(getArguments());
        GridView gridView;
        gridView = rootView.findViewById(R.id.gridviewPincode);
        gridView.setAdapter(new GridViewPincodeAdapter(getActivity().getApplicationContext()));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (disabledGrid) {
                    return;
                }
                // position 11 is the erase key: clear the last entered digit
                if (position == 11) {

                    // Scans from the end for the last filled slot: with [1,2,null,null], index 1
                    // is cleared. With no digits entered, nothing changes.
                    for (int i = pin.length - 1; i >= 0; i--) {
                        if (pin[i] != null) {
                            pin[i] = null;
                            unfill(rootView.findViewById(circles[i]));
                            break;
                        }
                    }
                    return;
                }

                // position 10 is the "0" key, the others map to position + 1
                for (int i = 0; i < pin.length; ++i) {
                    if (pin[i] != null) {
                        continue;
                    }
                    // Only the first empty slot is filled; for example, tapping position 4 into
                    // [7,null,null,null] gives [7,5,null,null].
                    fill(rootView.findViewById(circles[i]));
                    if (position != 10) {
                        pin[i] = position + 1;
                    } else {
                        pin[i] = 0;
                    }
                    break;
                }

                // The request starts only when the fourth digit is in, and the keypad stays locked
                // until a response re-enables it.
                if (pin[3] != null) {
                    disabledGrid = true;
                     if (initializePin) {
                        initPin();
                    } else {
                        loginShopEmployee();
                    }
                }
            }
        });

        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        TextView shortname = rootView.findViewById(R.id.se_short_name);
        ImageView imageView = rootView.findViewById(R.id.circularShopEmployee);

        Employee employee = shopEmployee.getEmployee();

        // In creation mode the prompt replaces the name and the photo view is hidden, though the
        // photo is still loaded into it when present.
        if (initializePin) {
            shortname.setText(R.string.create_pin_code);
            imageView.setVisibility(View.GONE);
        } else {
            shortname.setText(employee.getShortName());
        }

        if (employee.getPhoto() != null) {
            ImageLoader.getInstance().displayImage(ImageHelper.getUrlBOImage(employee.getPhoto()), imageView);
        }
    }

    private void fill(View v) {
        v.setBackgroundResource(R.drawable.circle_filled);
    }

    private void unfill(View v) {
        v.setBackgroundResource(R.drawable.circle);
    }

    /**
     * Sends the four-digit string with the employee's email. On error the digits are cleared and
     * the keypad unlocked. onLoginEnd also clears the digits, and on success the keypad stays
     * locked while navigating away.
     */
    private void loginShopEmployee() {
        if (!isAdded())
            return;
        new LoginShopEmployeeAsyncTask(getPin(), shopEmployee.getEmployee().getEmail(), getActivity(), new LoginShopEmployeeAsyncTask.OnLoginShopEmployeeListener() {
            @Override
            public void onLoginSuccess(ShopEmployee shopEmployee) {
                goToPos(shopEmployee);
            }

            @Override
            public void onLoginError(String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                eraseAll();
                disabledGrid = false;
            }

            @Override
            public void onLoginEnd() {
                eraseAll();
            }
        }).execute();
    }

    private void goToPos(ShopEmployee shopEmployee) {
        SessionManager.saveShopEmployee(shopEmployee, getActivity().getApplicationContext());
        MemoryCache.clear();

        new ReceiptInfoRepository(getActivity()).fetchAndSaveLocally();

        // This fragment is popped from the back stack before POSActivity starts, and
        // "pincode.success" is dispatched last.
        getActivity().getFragmentManager().popBackStack();
        startActivity(new Intent(getActivity(), POSActivity.class));
        dispatchDoneEvent();
    }

    private void dispatchDoneEvent() {
        EventBus.getInstance().dispatch("pincode.success");
    }

    /**
     * Builds the URL from the shop-employee route with the shop id, then appends "/<employee
     * id>/pin"; for employee 17 it ends in "/17/pin". The body is form-encoded, e.g.
     * "pincode=0429", and is sent with the owner's access token.
     */
    private void initPin() {
        Integer shopId = SessionManager.getShop(getActivity()).getId();
        String url = String.format(Routes.getUrlFor(ShopEmployee.class), shopId);
        url += String.format("/%d/pin", shopEmployee.getId());

        SimpleAsyncTask simpleAsyncTask = new SimpleAsyncTask(getActivity(), url, "POST",
                "pincode=" + getPin(), new SimpleAsyncTask.OnResponseListener() {
            @Override
            public void onResponse(WSResponse wsResponse) {
                // The keypad is unlocked on any response, but on failure the entered digits are
                // left in place.
                disabledGrid = false;
                // Only 201 Created counts as success, and its body is read as the updated
                // ShopEmployee.
                if (HttpURLConnection.HTTP_CREATED == wsResponse.getStatusCode()) {
                    goToPos(wsResponse.getContentAs(ShopEmployee.class));

                } else {
                    String message = wsResponse.getContent();
                    // Falls back to a generic message when the server sends no body.
                    if (message == null)
                        message = getString(R.string.error_happen);
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            }
        });
        simpleAsyncTask
                .setHeaders(
                        new HeadersBuilder()
                                .withToken(SessionManager.getOwner(getActivity()).getAccessToken())
                                .withFormUrlEncoded()
                                .build()
                );
        simpleAsyncTask.execute();
    }

    /**
     * Joins the digits in order, so [0,4,2,9] gives "0429" with the leading zero kept. It is only
     * called once all four slots are set.
     */
    private String getPin() {
        String code = "";
        for (Integer digit : pin) {
            code += digit;
        }
        return code;
    }

    private void eraseAll() {
        for (int i = 0; i < pin.length; ++i) {
            pin[i] = null;
            // Uses getView(), so it needs the fragment's view to still exist.
            unfill(getView().findViewById(circles[i]));
        }
    }

    private void extractShopEmployee(Bundle bundle) {
        if (bundle == null) {
            Log.i("PIN", "bundle is null");
            return;
        }
        // The argument is a JSON string read with the shared Gson instance.
        shopEmployee = DeserializationHandler.gson.fromJson(bundle.getString("shopEmployee"), ShopEmployee.class);
        Log.i("PIN", shopEmployee.getEmployee().getEmail());
        // No stored PIN means the keypad creates one instead of logging in.
        if (shopEmployee.getPin() == null) {
            initializePin = true;
        }
    }
}
