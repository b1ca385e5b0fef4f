/*
 * Dialog that asks the server to email the current shop's order export. Validate disables its own
 * button, POSTs to the export route built from the session's shop with the owner's token, and then
 * closes the dialog. A toast reports success or failure.
 */
package com.galrolin.caisse.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galrolin.caisse.R;
import com.galrolin.caisse.asyncs.generic.SimpleAsyncTask;
import com.galrolin.caisse.fragment.CustomDialogFragment;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.WS.Routes;
import com.galrolin.caisse.utils.WS.WSResponse;

public class ExportOrderDialogFragment extends CustomDialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        v.findViewById(R.id.btn_admin_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        v.findViewById(R.id.btn_admin_validate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onValidate();
            }
        });

        return v;
    }

    private void onValidate() {
        // The button stays disabled until the response arrives, so a second tap cannot send the
        // request again while it runs.
        getView().findViewById(R.id.btn_admin_validate).setEnabled(false);

        // Unlike the customer export, the route is built from the whole shop object taken from the
        // session.
        String route = Routes.exportOrderEmailRoute(SessionManager.getShop(getActivity()));

        SimpleAsyncTask asyncTask = new SimpleAsyncTask(getActivity(), route, "POST",  new SimpleAsyncTask.OnResponseListener() {
            @Override
            public void onResponse(WSResponse wsResponse) {
                // Cancelled or left while the request ran: the dialog is gone.
                if (getDialog() == null) return;
                // The button is enabled again before closing, so the view's state matches if the
                // same view is shown again.
                getView().findViewById(R.id.btn_admin_validate).setEnabled(true);
                getDialog().dismiss();

                // Success shows the email-sent message; any failure shows the generic
                // sending-error message.
                String msg = wsResponse.isSuccessfull() ?
                        "Un email vous a été envoyé" :
                        "Une erreur est survenue pendant l'envoi de l'email";

                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        });
        asyncTask.setCustomToken(SessionManager.getOwner(getActivity()).getAccessToken()).execute();

    }

    @Override
    protected String setTitle() {
        return getString(R.string.export_clients);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_export_order;
    }
}
