/*
 * Shows the receipt of one POS session and, for an X-receipt session, lets the user enter the
 * counted cash and close it. setSession fetches the session through PosSessionRepository, and
 * fillReceipt writes its formatted map into the labels; refreshView repaints a session already
 * loaded. The validate button runs formIsValid, which stores realcash, justification and comment
 * in fields. It then opens PosSessionCloseCustomDialogFragment, whose validate calls closePos to
 * send those values to repository.close. On success the saved employee is cleared and
 * ChooseEmployeesActivity opens; on failure the dialog is re-enabled.
 */
package com.galrolin.caisse.fragment.session;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galrolin.caisse.ChooseEmployeesActivity;
import com.galrolin.caisse.R;
import com.galrolin.caisse.asyncs.callback.EntityCallback;
import com.galrolin.caisse.beans.business.PosSession;
import com.galrolin.caisse.listener.admin.OnValidateClickListener;
import com.galrolin.caisse.repository.PosSessionRepository;
import com.galrolin.caisse.utils.FormUtils;
import com.galrolin.caisse.utils.SessionManager;

import java.util.Map;

public class ZReceiptFragment extends Fragment implements View.OnClickListener {

    protected View container;

    protected PosSession session;

    protected PosSessionRepository repository;

    protected PosSessionCloseCustomDialogFragment closefragment;

    /**
     * Written by formIsValid only after every check passes, and read by closePos, so they hold the
     * last validated input.
     */
    protected String justification;
    protected Float realcash;
    protected String comment;

    public ZReceiptFragment(){

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        this.container = inflater.inflate(R.layout.fragment_zreceipt, null, false);
        this.repository = new PosSessionRepository(getActivity());
        this.container.findViewById(R.id.btn_validate).setOnClickListener(this);
        return this.container;
    }

    /**
     * Needs both session and container to be set; each label reads one key of toMapFormatted.
     */
    private void fillReceipt(){

        Map<String,String> map = session.toMapFormatted();
        ((TextView) container.findViewById(R.id.sessionid)).setText(map.get("sesssionid"));

        ((TextView) container.findViewById(R.id.start)).setText(map.get("start"));
        // A session without an end time shows a dash in that label.
        if(session.getEnd() != null){
            ((TextView) container.findViewById(R.id.end)).setText(map.get("end"));
        } else {
            ((TextView) container.findViewById(R.id.end)).setText("-");
        }
        ((TextView) container.findViewById(R.id.openingamount)).setText(map.get("openingamount"));
        ((TextView) container.findViewById(R.id.totalcheck)).setText(map.get("totalcheck"));
        ((TextView) container.findViewById(R.id.totalcreditcard)).setText(map.get("totalcreditcard"));
        ((TextView) container.findViewById(R.id.totalcash)).setText(map.get("totalcash"));
        ((TextView) container.findViewById(R.id.totalgiftcard)).setText(map.get("totalgiftcard"));
        ((TextView) container.findViewById(R.id.totalmealticket)).setText(map.get("totalmealticket"));
        ((TextView) container.findViewById(R.id.totalcash)).setText(map.get("totalcash"));
        ((TextView) container.findViewById(R.id.thoericalcashfund)).setText(map.get("thoericalcashfund"));
        ((TextView) container.findViewById(R.id.realcashfund)).setText(map.get("realcashfund"));
        ((TextView) container.findViewById(R.id.cashdifference)).setText(map.get("cashdifference"));
        ((TextView) container.findViewById(R.id.totalcashflowin)).setText(map.get("totalcashflowin"));
        ((TextView) container.findViewById(R.id.totalcashflowout)).setText(map.get("totalcashflowout"));
        ((TextView) container.findViewById(R.id.flowbalance)).setText(map.get("flowbalance"));
        ((TextView) container.findViewById(R.id.countsales)).setText(map.get("countsales"));
        ((TextView) container.findViewById(R.id.averagecart)).setText(map.get("averagecart"));
        ((TextView) container.findViewById(R.id.totalsales)).setText(map.get("totalsales"));
        ((TextView) container.findViewById(R.id.sessionid)).setText(map.get("sessionid"));
        ((TextView) container.findViewById(R.id.shopname)).setText(map.get("shopname"));
        ((TextView) container.findViewById(R.id.shopemployeeid)).setText(map.get("shopemployeeid"));
        ((TextView) container.findViewById(R.id.shopemplopyeename)).setText(map.get("shopemplopyeename"));
        ((TextView) container.findViewById(R.id.totalemittedcreditnote)).setText(map.get("totalemittedcreditnote"));
        ((TextView) container.findViewById(R.id.totalusedcreditnote)).setText(map.get("totalusedcreditnote"));
        ((TextView) container.findViewById(R.id.taxaggregate)).setText(map.get("taxaggregate"));
        ((TextView) container.findViewById(R.id.justficationstr)).setText(map.get("justification"));
        ((TextView) container.findViewById(R.id.commentstr)).setText(map.get("comment"));
        ((TextView) container.findViewById(R.id.totaldiscount)).setText(map.get("totaldiscount"));
        ((TextView) container.findViewById(R.id.overchargegiftcard)).setText(map.get("overchargegiftcard"));
        ((TextView) container.findViewById(R.id.overchargemealticket)).setText(map.get("overchargemealticket"));
        ((TextView) container.findViewById(R.id.totalcancelledcreditnote)).setText(map.get("totalcancelledcreditnote"));

        // Hides the prompt that setSession shows when it is given no session.
        container.findViewById(R.id.textview_select_entity).setVisibility(View.GONE);

        // An X-receipt session gets the closing form, emptied, and its stored justification and
        // comment are hidden. Any other session hides the form and shows those stored texts
        // instead.
        if(session.isXReceipt()){
            container.findViewById(R.id.container_close_session).setVisibility(View.VISIBLE);
            // Clears input typed for a previously displayed session so it cannot be submitted
            // against this one.
            emptyFormInputs();

            container.findViewById(R.id.container_justification).setVisibility(View.GONE);
            container.findViewById(R.id.container_comment).setVisibility(View.GONE);

        } else {
            container.findViewById(R.id.container_close_session).setVisibility(View.GONE);
            container.findViewById(R.id.container_justification).setVisibility(View.VISIBLE);
            container.findViewById(R.id.container_comment).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the three closing inputs; it also runs after a successful close.
     */
    private void emptyFormInputs(){
        ((EditText) container.findViewById(R.id.realcash)).setText("");
        ((EditText) container.findViewById(R.id.justfication)).setText("");
        ((EditText) container.findViewById(R.id.comment)).setText("");
    }

    public void setSession(PosSession session) {
        // Before onCreateView the repository is null, so this call only shows the select prompt if
        // a view exists, and it does nothing when there is none yet.
        if(session != null && repository != null) {
            // Only the id is taken from the argument; a fresh copy is fetched, with the flag true
            // when the given session has no end.
            this.repository.find(session.getId(), session.getEnd() == null, new EntityCallback<PosSession>() {
                @Override
                public void onSuccess(PosSession session) {
                    // The fetched session replaces the field, and the receipt is redrawn from it.
                    ZReceiptFragment.this.session = session;
                    fillReceipt();
                }

                @Override
                public void onError(String message) {

                }
            });
        } else {
            if(this.container != null){
                this.container.findViewById(R.id.textview_select_entity).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_validate:
                // Invalid input leaves an error on the field and opens no dialog.
                if(formIsValid()){

                    // A new dialog is created on each valid tap; the field keeps the latest one,
                    // which closePos and its callbacks use.
                    closefragment = new PosSessionCloseCustomDialogFragment();

                    closefragment.setListener(new OnValidateClickListener() {
                        @Override
                        public void onValidate() {
                            // Disabled before the request starts so a second tap cannot send
                            // another close.
                            closefragment.disableValidateButton();
                            closePos();
                        }
                    });

                    closefragment.show(getActivity().getFragmentManager(), "PosSessionCloseCustomDialogFragment");
                }
                break;
        }
    }

    /**
     * Checks in this order: realcash is not empty, realcash parses with Float.valueOf, and a
     * justification is given when realcash differs from the theoretical fund. For example, "12,5"
     * throws NumberFormatException and gets the wrong_format error, while "12.5" parses.
     */
    private boolean formIsValid(){

        EditText field = container.findViewById(R.id.realcash);

        String realcashStr = field.getText().toString();

        if(FormUtils.isEmpty(realcashStr)){
            FormUtils.fieldError(getString(R.string.field_required), field);
            return false;
        }

        Float realcash;
        try{
            realcash = Float.valueOf(realcashStr);
        } catch (NumberFormatException e){
            FormUtils.fieldError(getString(R.string.wrong_format), field);
            return false;
        }


        EditText justficationField = container.findViewById(R.id.justfication);
        String justficationStr = justficationField.getText().toString();
        // The match uses equals on the stored theoretical fund, so any typed amount that is not
        // equal to it makes the justification mandatory.
        if(!this.session.getTheoricalCashFund().equals(realcash) && FormUtils.isEmpty(justficationStr)){
            FormUtils.fieldError(getString(R.string.justification_mandatory), justficationField);
            return false;
        }

        this.justification = justficationStr;
        this.realcash = realcash;

        EditText commentField = container.findViewById(R.id.comment);
        // The comment is optional and is stored even when empty.
        this.comment = commentField.getText().toString();

        return true;
    }

    /**
     * Depends on formIsValid having just filled realcash, justification and comment, and on
     * closefragment holding the dialog that is showing.
     */
    private void closePos() {
        // Stops back-press dismissal while the close request is in flight; onError restores it.
        this.closefragment.getDialog().setCancelable(false);
        this.repository.close(realcash, justification,comment, new EntityCallback<PosSession>() {
            @Override
            public void onSuccess(PosSession session) {
                // On success the form is cleared and the saved shop employee is removed. The user
                // is sent to employee selection, so whoever comes next has to choose an employee
                // again.
                // The dialog's cancel button may have closed it while the request ran.
                if (ZReceiptFragment.this.closefragment.getDialog() != null)
                    ZReceiptFragment.this.closefragment.getDialog().dismiss();

                Activity activity = ZReceiptFragment.this.getActivity();
                ZReceiptFragment.this.emptyFormInputs();
                SessionManager.saveShopEmployee(null, activity);
                Intent intent = new Intent(activity, ChooseEmployeesActivity.class);
                activity.startActivity(intent);
            }

            @Override
            public void onError(String message) {
                // The repository has shown the error; the dialog can be validated or left again.
                if (ZReceiptFragment.this.closefragment.getDialog() != null) {
                    // Undoes the lock set in closePos and brings the validate label back so the
                    // user can retry or cancel.
                    ZReceiptFragment.this.closefragment.getDialog().setCancelable(true);
                    ZReceiptFragment.this.closefragment.enableValidateButton();
                }
            }
        });
    }

    /**
     * Repaints from the cached session without fetching it again, and does nothing until a session
     * has been loaded.
     */
    public void refreshView() {
        if(this.session != null) {
            this.fillReceipt();
        }
    }
}
