/*
 * Lets the user edit the receipt header, footer, registration and address text, loaded from and
 * saved through ReceiptInfoRepository. onCreateView creates the repository and then starts an
 * asynchronous load that fills the six fields. Saving can be started by the check button or by the
 * Done action on the city field. Either way, onValidate copies the fields into a new ReceiptInfo
 * and saves it. On a successful save the optional listener is told before the dialog closes, so a
 * parent screen can react to the change.
 */
package com.galrolin.caisse.fragment.settings.printer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrolin.caisse.R;
import com.galrolin.caisse.asyncs.callback.EntityCallback;
import com.galrolin.caisse.beans.ReceiptInfo;
import com.galrolin.caisse.fragment.CustomDialogFragment;
import com.galrolin.caisse.helpers.CrudButtonsHelper;
import com.galrolin.caisse.repository.ReceiptInfoRepository;
import com.galrolin.caisse.utils.Toaster;

public class ReceiptInfoDialogFragment extends CustomDialogFragment implements CrudButtonsHelper.OnButtonCrudListener, View.OnClickListener {
    private EditText header;
    private EditText footer;
    private EditText registration;
    private EditText street;
    private EditText zipCode;
    private EditText city;
    private ReceiptInfoRepository repository;

    /**
     * Optional parent callback set through setListener. Only its onValidate is called, after a
     * save succeeds, and a null value is skipped.
     */
    private CrudButtonsHelper.OnButtonCrudListener listener;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Instantite crud button features and hide what we don't want.
        CrudButtonsHelper helper = new CrudButtonsHelper(view, this);
        // Every crud button is hidden, so the only visible action is the separate check button
        // made visible below.
        helper.hideAll();

        ImageView checkButton = view.findViewById(R.id.button_check);
        checkButton.setVisibility(View.VISIBLE);
        checkButton.setOnClickListener(this);

        header = view.findViewById(R.id.tv_header);
        footer = view.findViewById(R.id.tv_footer);
        registration = view.findViewById(R.id.tv_receipt_registration);
        street = view.findViewById(R.id.tv_receipt_street);
        zipCode = view.findViewById(R.id.tv_receipt_zipcode);
        city = view.findViewById(R.id.tv_receipt_city);

        // Pressing Done on the keyboard from the last field runs the same save path as the check
        // button. Returning true consumes the action, while other actions return false and are
        // left to default handling.
        city.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE){
                    onValidate();
                    return true;
                }
                return false;
            }
        });

        // The repository must exist before fetchReceiptInfo and before any onValidate call,
        // because both use it.
        repository = new ReceiptInfoRepository(this.getActivity());
        fetchReceiptInfo();

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_receipt;
    }

    @Override
    protected String setTitle() {
        return this.getString(R.string.receipt_model);
    }

    private void fetchReceiptInfo() {
        repository.getReceiptInfo(new EntityCallback<ReceiptInfo>() {
            @Override
            public void onSuccess(ReceiptInfo receipt) {
                // Each field is filled only when its stored value is non-null, so a missing value
                // leaves whatever text the layout defines.
                if (receipt.getHeader() != null) {
                    header.setText(receipt.getHeader());
                }

                if (receipt.getFooter() != null) {
                    footer.setText(receipt.getFooter());
                }

                if (receipt.getRegistration() != null) {
                    registration.setText(receipt.getRegistration());
                }

                if (receipt.getStreet() != null) {
                    street.setText(receipt.getStreet());
                }

                if (receipt.getZipCode() != null) {
                    zipCode.setText(receipt.getZipCode());
                }

                if (receipt.getCity() != null) {
                    city.setText(receipt.getCity());
                }
            }

            @Override
            public void onError(String reason) {
                // A failed load leaves the fields as they are and only shows a short error toast.
                Toast.makeText(ReceiptInfoDialogFragment.this.getActivity(), R.string.error_happen, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onValidate() {
        // A fresh object is built from all six fields on every save, so an empty field is saved as
        // an empty string rather than null. Nothing from the loaded object is carried over.
        ReceiptInfo receiptInfo = new ReceiptInfo();
        receiptInfo.setFooter(footer.getText().toString());
        receiptInfo.setHeader(header.getText().toString());
        receiptInfo.setRegistration(registration.getText().toString());
        receiptInfo.setStreet(street.getText().toString());
        receiptInfo.setZipCode(zipCode.getText().toString());
        receiptInfo.setCity(city.getText().toString());

        repository.save(receiptInfo, new EntityCallback<ReceiptInfo>() {
            @Override
            public void onSuccess(ReceiptInfo data) {
                Toaster.toast(ReceiptInfoDialogFragment.this.getActivity(), R.string.change_saved);

                if (listener != null) {
                    listener.onValidate();
                }

                // The dialog closes only after a successful save. On error it stays open with the
                // typed values, so the user can try again.
                ReceiptInfoDialogFragment.this.getDialog().dismiss();
            }

            @Override
            public void onError(String reason) {
                Toaster.toast(ReceiptInfoDialogFragment.this.getActivity(), R.string.error_happen);
            }
        });
    }

    @Override
    public void onCancel() {
        getDialog().dismiss();
    }

    public void setListener(CrudButtonsHelper.OnButtonCrudListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_check) {
            onValidate();
        }
    }
}
