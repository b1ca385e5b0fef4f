package com.galrolin.caisse.printer;

import android.content.Context;
import android.widget.Toast;

import com.galrolin.caisse.R;
import com.epson.epos2.Epos2Exception;

/**
 * Printer messages, shown as toasts so any context will do (callers pass application contexts).
 * Must be called on the UI thread.
 */
public class ShowMsg {

    /**
     * An Epson error shows the failing call and the SDK's status code, e.g. "connect : ERR_CONNECT";
     * any other exception its message.
     */
    public static void showException(Exception e, String method, Context context) {
        String msg;
        if (e instanceof Epos2Exception) {
            msg = String.format("%s : %s", method, getEposExceptionText(((Epos2Exception) e).getErrorStatus()));
        } else {
            msg = String.format("%s : %s", method, e.toString());
        }
        show(context.getString(R.string.printer_error, msg), context);
    }

    public static void showMsg(String msg, Context context) {
        show(msg, context);
    }

    private static void show(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    private static String getEposExceptionText(int state) {
        switch (state) {
            case Epos2Exception.ERR_PARAM:
                return "ERR_PARAM";
            case Epos2Exception.ERR_CONNECT:
                return "ERR_CONNECT";
            case Epos2Exception.ERR_ILLEGAL:
                return "ERR_ILLEGAL";
            case Epos2Exception.ERR_PROCESSING:
                return "ERR_PROCESSING";
            default:
                return String.format("%d", state);
        }
    }
}
