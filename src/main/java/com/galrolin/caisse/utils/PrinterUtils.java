/*
 * Builds receipt print jobs for an Epson ePOS2 printer and sends them to it, using the printer
 * address, model name and model stored by SessionManager. A print sequence runs getPrinter, then
 * initializeObject, then one or more create*Data methods that queue commands in the Printer's
 * buffer, then printData, which connects, opens a transaction, checks status and calls sendData.
 * Printing ends asynchronously: onPtrReceive shows status warnings and, on a background thread,
 * disconnectPrinter ends the transaction, disconnects and clears the buffer. A failure before
 * sending clears the buffer and returns false, and errors are shown through ShowMsg.
 */
package com.galrolin.caisse.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.OrderPaymentModeAdapter;
import com.galrolin.caisse.beans.ReceiptInfo;
import com.galrolin.caisse.beans.business.Shop;
import com.galrolin.caisse.beans.order.CreditNote;
import com.galrolin.caisse.beans.order.Order;
import com.galrolin.caisse.beans.order.OrderArticle;
import com.galrolin.caisse.beans.order.OrderPaymentMode;
import com.galrolin.caisse.beans.printer.PrinterDevice;
import com.galrolin.caisse.fragment.order.OrderViewFragment;
import com.galrolin.caisse.helpers.CurrencyHelper;
import com.galrolin.caisse.printer.ShowMsg;
import com.galrolin.caisse.utils.cache.MemoryCache;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class PrinterUtils {
    /**
     * Line terminator appended to every text command so each call to addText ends on a fresh
     * receipt line.
     */
    public static final String N = "\n";

    /**
     * Prints a short test ticket. Returns false if no printer is stored, the Printer object cannot
     * be built, the commands cannot be queued, or connect or send fails. On true the printer is
     * left connected with an open transaction, to be closed later by onPtrReceive.
     */
    public static boolean runPrintReceiptSampleSequence(final Context context, final ReceiveListener listener) {
        PrinterDevice printer = getPrinter(context);
        if (printer == null) {
            return false;
        }

        Printer mPrinter = initializeObject(context, printer.getDeviceName(), printer.getModel(), listener);
        if (mPrinter == null) {
            return false;
        }

        // The buffer is cleared on failure so the next job does not send half-built commands.
        if (!createReceiptSampleData(context, mPrinter)) {
            finalizeObject(mPrinter);
            return false;
        }

        if (!printData(context, mPrinter, printer.getMacAddress())) {
            finalizeObject(mPrinter);
            return false;
        }

        return true;
    }

    /**
     * Queues the order receipt and, only when printCreditNote is true and the order has a created
     * credit note, a credit note receipt after it. Both end with their own cut and go out in one
     * sendData, so they print as two tickets from a single job.
     */
    public static boolean runPrintReceiptOrderSequence(final Context context,
                                                       final ReceiveListener listener,
                                                       final Order order,
                                                       boolean printCreditNote) {

        PrinterDevice printer = getPrinter(context);
        if (printer == null) {
            return false;
        }
        Printer mPrinter = initializeObject(context, printer.getDeviceName(), printer.getModel(), listener);
        if (mPrinter == null) {
            return false;
        }

        if (!createOrderReceiptData(context, mPrinter, order)) {
            finalizeObject(mPrinter);
            return false;
        }

        if (order.getCreatedCreditNote() != null) {
            if (printCreditNote) {
                if (!createCreditNoteReceiptData(context, mPrinter, order.getCreatedCreditNote())) {
                    finalizeObject(mPrinter);
                    return false;
                }
            }
        }

        if (!printData(context, mPrinter, printer.getMacAddress())) {
            finalizeObject(mPrinter);
            return false;
        }

        return true;
    }

    /**
     * Reports a printer as attached when an address is stored. It does not contact the device;
     * pingCurrentPrinter does that.
     */
    public static boolean isPrinterAttached(Context context) {
        return SessionManager.getPrinterMacAddress(context) != null;
    }


    /**
     * Returns null when no device name is stored, after asking the user to select a printer. A
     * null printerModel fails while being unboxed inside the try, so it is reported as an
     * exception and null is returned. The listener is what later receives the end-of-job callback.
     */
    private static Printer initializeObject(Context context, String deviceName, Integer printerModel, ReceiveListener listener) {
        Printer mPrinter = null;

        if (deviceName == null) {
            ShowMsg.showMsg(context.getString(R.string.select_printer), context);
            return mPrinter;
        }
        try {
            mPrinter = new Printer(printerModel, Printer.MODEL_ANK, context);
        } catch (Exception e) {
            ShowMsg.showException(e, "Printer", context);
            return mPrinter;
        }
        mPrinter.setReceiveEventListener(listener);

        return mPrinter;
    }

    /**
     * Discards queued commands and detaches the listener. It does not disconnect, so callers that
     * connected must disconnect first, as disconnectPrinter does.
     */
    private static void finalizeObject(Printer mPrinter) {
        if (mPrinter == null) {
            return;
        }

        mPrinter.clearCommandBuffer();

        mPrinter.setReceiveEventListener(null);
    }

    /**
     * Requires commands to be queued already. On a failed connect nothing is left open. On a
     * non-printable status or a failed send it disconnects before returning false. On true the
     * transaction stays open for the receive callback to end.
     */
    private static boolean printData(Context context, Printer mPrinter, String macAddress) {
        if (mPrinter == null) {
            return false;
        }

        if (!connectPrinter(context, mPrinter, macAddress)) {
            return false;
        }

        PrinterStatusInfo status = mPrinter.getStatus();

        // Warnings such as low paper or low battery are only shown as toasts and never stop the
        // print; only isPrintable decides that.
        dispPrinterWarnings(context, status);

        // The error text joins every problem the status reports, so one message may list several
        // causes.
        if (!isPrintable(status)) {
            ShowMsg.showMsg(makeErrorMessage(context, status), context);
            try {
                mPrinter.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        try {
            mPrinter.sendData(Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            ShowMsg.showException(e, "sendData", context);
            e.printStackTrace();
            try {
                mPrinter.disconnect();
            } catch (Exception ex) {
                e.printStackTrace();
            }
            return false;
        }

        return true;
    }

    /**
     * A status is printable only when it exists and neither the connection nor the online flag
     * equals Printer.FALSE. Paper, cover and error fields are not checked here, so they only
     * appear in the error text.
     */
    private static boolean isPrintable(PrinterStatusInfo status) {
        if (status == null) {
            return false;
        }

        if (status.getConnection() == Printer.FALSE) {
            return false;
        } else if (status.getOnline() == Printer.FALSE) {
            return false;
        }

        return true;
    }

    /**
     * Connect must succeed before a transaction can begin. If beginTransaction fails, the
     * connection is closed again and the connect counts as failed.
     */
    private static boolean connectPrinter(Context context, Printer printer, String macAddress) {
        boolean isBeginTransaction = false;

        if (printer == null) {
            return false;
        }

        try {
            printer.connect(macAddress, com.epson.epos2.printer.Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            ShowMsg.showException(e, "connect", context);
            return false;
        }

        try {
            printer.beginTransaction();
            isBeginTransaction = true;
        } catch (Exception e) {
            ShowMsg.showException(e, "beginTransaction", context);
        }

        // If disconnect also throws after a failed beginTransaction, false is returned all the
        // same, so every failed transaction gives false.
        if (isBeginTransaction == false) {
            try {
                printer.disconnect();
            } catch (Epos2Exception e) {
                return false;
            }
        }

        return isBeginTransaction;
    }

    private static void dispPrinterWarnings(Context context, PrinterStatusInfo status) {
        if (status == null) {
            return;
        }

        if (status.getPaper() == Printer.PAPER_NEAR_END) {
            Toast.makeText(context, context.getString(R.string.handlingmsg_warn_receipt_near_end), Toast.LENGTH_SHORT).show();
        }

        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_1) {
            Toast.makeText(context, context.getString(R.string.handlingmsg_warn_battery_near_end), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Appends one localized text per matching condition, in a fixed order. For example, an offline
     * printer with its cover open gives the offline text followed by the cover-open text. With no
     * matching condition the result is an empty string.
     */
    private static String makeErrorMessage(Context context, PrinterStatusInfo status) {
        String msg = "";

        if (status.getOnline() == Printer.FALSE) {
            msg += context.getString(R.string.handlingmsg_err_offline);
        }
        if (status.getConnection() == Printer.FALSE) {
            msg += context.getString(R.string.handlingmsg_err_no_response);
        }
        if (status.getCoverOpen() == Printer.TRUE) {
            msg += context.getString(R.string.handlingmsg_err_cover_open);
        }
        if (status.getPaper() == Printer.PAPER_EMPTY) {
            msg += context.getString(R.string.handlingmsg_err_receipt_end);
        }
        if (status.getPaperFeed() == Printer.TRUE || status.getPanelSwitch() == Printer.SWITCH_ON) {
            msg += context.getString(R.string.handlingmsg_err_paper_feed);
        }
        // Mechanical and autocutter errors share the same two messages.
        if (status.getErrorStatus() == Printer.MECHANICAL_ERR || status.getErrorStatus() == Printer.AUTOCUTTER_ERR) {
            msg += context.getString(R.string.handlingmsg_err_autocutter);
            msg += context.getString(R.string.handlingmsg_err_need_recover);
        }
        if (status.getErrorStatus() == Printer.UNRECOVER_ERR) {
            msg += context.getString(R.string.handlingmsg_err_unrecover);
        }
        // The overheat texts are only looked at under AUTORECOVER_ERR, and each one is paired with
        // the part that overheated.
        if (status.getErrorStatus() == Printer.AUTORECOVER_ERR) {
            if (status.getAutoRecoverError() == Printer.HEAD_OVERHEAT) {
                msg += context.getString(R.string.handlingmsg_err_overheat);
                msg += context.getString(R.string.handlingmsg_err_head);
            }
            if (status.getAutoRecoverError() == Printer.MOTOR_OVERHEAT) {
                msg += context.getString(R.string.handlingmsg_err_overheat);
                msg += context.getString(R.string.handlingmsg_err_motor);
            }
            if (status.getAutoRecoverError() == Printer.BATTERY_OVERHEAT) {
                msg += context.getString(R.string.handlingmsg_err_overheat);
                msg += context.getString(R.string.handlingmsg_err_battery);
            }
            if (status.getAutoRecoverError() == Printer.WRONG_PAPER) {
                msg += context.getString(R.string.handlingmsg_err_wrong_paper);
            }
        }
        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_0) {
            msg += context.getString(R.string.handlingmsg_err_battery_real_end);
        }

        return msg;
    }

    /**
     * Runs on a worker thread. Each failure is posted to the UI thread for display, and a failed
     * endTransaction still goes on to disconnect and clear the buffer. The activity must not be
     * null if any call throws.
     */
    private static void disconnectPrinter(final Context appContext, final Printer printer, final Activity activity) {
        if (printer == null) {
            return;
        }

        try {
            printer.endTransaction();
        } catch (final Exception e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    ShowMsg.showException(e, "endTransaction", appContext);
                }
            });
        }

        try {
            printer.disconnect();
        } catch (final Exception e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    ShowMsg.showException(e, "disconnect", appContext);
                }
            });
        }

        finalizeObject(printer);
    }


    /**
     * Entry point for the printer's receive event. Returns at once when there is no activity.
     * Warnings are shown on the UI thread, then disconnectPrinter runs on a new thread so
     * endTransaction and disconnect do not block that thread.
     */
    public static void onPtrReceive(final Printer printerObj,
                                    final int code,
                                    final PrinterStatusInfo status,
                                    final String printJobId,
                                    final Context appContext,
                                    final Activity activity) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                dispPrinterWarnings(appContext, status);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        disconnectPrinter(appContext, printerObj, activity);
                    }
                }).start();
            }
        });
    }

    /**
     * Queues a centered title, two feed lines on each side of it, and a feed-then-cut. Nothing
     * reaches the device until printData sends it. The method label is only used to name the
     * failing step in the error shown.
     */
    private static boolean createReceiptSampleData(Context context, Printer printer) {
        String method = "";

        StringBuilder textData = new StringBuilder();

        if (printer == null) {
            return false;
        }

        try {
            method = "addTextAlign";
            printer.addTextAlign(Printer.ALIGN_CENTER);

            method = "addImage";
           // The title is built in textData and printed by the addText call below; this step only
           // adds the leading feed.
           StringBuilder testTicketTitle = textData.append(context.getString(R.string.print_test_ticket) + N);
            printer.addFeedLine(2);

            method = "addText";
            printer.addText(testTicketTitle.toString());
            printer.addFeedLine(2);

            method = "addCut";
            printer.addCut(Printer.CUT_FEED);
        } catch (Exception e) {
            ShowMsg.showException(e, method, context);
            return false;
        }

        return true;
    }

    /**
     * Builds a zero-padded number of the requested width and replaces each zero with elem. For
     * example, repeat("-", 38) formats 0 as 38 zeros, giving 38 dashes. A multi-character elem is
     * repeated whole, so repeat("ab", 3) gives "ababab".
     */
    public static String repeat(String elem, int number) {
        return String.format("%0" + number +"d", 0).replace("0", elem);
    }

    /**
     * Queues a full order receipt on a 38-character line. It contains header, shop details, date,
     * seller and ticket number, a cancelled or duplicate banner, article lines, totals, taxes,
     * payment modes, change, footer and a cut. Any exception, including a null shop or order
     * field, is shown and gives false.
     */
    private static boolean createOrderReceiptData(Context context, Printer printer, Order order) {
        String method = "";
        StringBuilder textData = new StringBuilder();
        // The symbol comes from the order's own currency code, unlike the credit note, which uses
        // the current currency.
        String currencySymbol = CurrencyHelper.getSymbolFromCode(order.getCurrencyCode());

        if (printer == null) {
            return false;
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            String date = sdf.format(order.getDate());

            Shop shop = SessionManager.getShop(context);

            printer.addTextAlign(Printer.ALIGN_CENTER);
            // Header, address, registration and footer are all optional here and come from the
            // memory cache. When the cache entry is missing they are simply left out.
            ReceiptInfo receiptInfo = (ReceiptInfo) MemoryCache.get("RECEIPT_INFO");
            if (receiptInfo != null && receiptInfo.getHeader() != null) {
                String header = receiptInfo.getHeader();
                printer.addTextSize(1, 1);
                printer.addText(header);
                printer.addFeedLine(1);
            }
            printer.addTextSize(2, 2);
            printer.addText(shop.getName());
            printer.addFeedLine(2);
            printer.addTextSize(1, 1);
            // Adresse du magasin, à voir quel champ
            if (receiptInfo != null && receiptInfo.getStreet() != null) {
                textData.append(receiptInfo.getStreet() + N);
                textData.append(receiptInfo.getZipCode());
                textData.append(" " + receiptInfo.getCity() + N);
                printer.addText(textData.toString());
            }
            // textData is cleared only after the address block, so the next section starts from an
            // empty builder.
            printer.addText("Tel: " + shop.getPhone() + N);
            textData.setLength(0);
            if (receiptInfo != null && receiptInfo.getRegistration() != null) {
                printer.addText("N° Immatr." + receiptInfo.getRegistration() + N);
            }
            printer.addFeedLine(1);
            printer.addText(date + N);
            printer.addText("Vendeur N° " + order.getShopEmployee().getId() + N);
            printer.addText("Ticket N°" + order.getShopOrderNumber() + N);
            // Statut 2 : vente annulée
            if (order.getStatus() == Order.STATUS_CANCELLED) {
                printer.addFeedLine(2);
                printer.addTextSize(2, 2);
                printer.addText("Vente annulée".toUpperCase());
                printer.addTextSize(1, 1);
                printer.addFeedLine(2);
            }
            // The duplicate banner needs a previous print and is suppressed for cancelled sales. A
            // cancelled order that was printed before shows only the cancelled banner.
            if (order.getPrintCount() > 0 && order.getStatus() != Order.STATUS_CANCELLED) {
                printer.addTextSize(2, 2);

                printer.addFeedLine(1);
                printer.addText( "DUPLICATA N°" + order.getPrintCount() + N);
                printer.addTextSize(1, 1);
                printer.addFeedLine(1);
            }
            textData.append(repeat("-", 38) + N);
            printer.addText(textData.toString());
            textData.delete( 0, textData.length() );
            

            // Header list
            textData.append(String.format("%3s" + " %-27s" + " %6s" + N, "QTE", "ARTICLE", "PRIX"));
            for (OrderArticle orderArticle : order.getOrderArticles()) {
                String price = String.format("%.2f", orderArticle.getPriceIncludingTax());
                // Names of up to 16 characters are kept, and longer ones are cut to their first
                // 15. For example, "CHOCOLAT NOIR 70%" (17 chars) becomes "CHOCOLAT NOIR 7". The
                // result is upper-cased in both cases.
                String truncated = orderArticle.getName().length() <= 16 ? orderArticle.getName().toUpperCase() :orderArticle.getName().substring(0, 15).toUpperCase();
                // Each row uses 3+1+26+1+6 characters plus the currency symbol, which fills 38
                // characters when the symbol is one character wide.
                textData.append(String.format("%3s %-26s %6s%s" + N,
                        orderArticle.getQuantity(),
                        truncated,
                        price,
                        currencySymbol)
                );
            }
            textData.append(repeat("-", 38) + N);
            printer.addText(textData.toString());
            textData.delete( 0, textData.length() );

            // Total promotion
            if (order.getTotalDiscount().floatValue() != 0) {
                textData.append(String.format("%-26s %10s%s" + N,
                        "TOTAL PROMOTION",
                        String.format("%.2f", order.getTotalDiscount()),
                        currencySymbol)
                );
                printer.addText(textData.toString());
                textData.delete( 0, textData.length() );
                textData.append(repeat("-", 38) + N);
                printer.addText(textData.toString());
                textData.delete( 0, textData.length() );
            }

            // Total HT
            textData.append(String.format("%-26s %10s%s" + N,
                    "Total HT",
                    String.format("%.2f", order.getTotalWithoutTaxes()),
                    currencySymbol)
            );
            printer.addText(textData.toString());

            // Taxes
            // Header
            Map<Float, Float> taxesAggregates = order.getTaxesAggregates();
            printer.addText(String.format("%-38s" + N, "TAXES"));
            // Values
            for (Float key : taxesAggregates.keySet()) {
                printer.addText(String.format("%-26s %10s%s" + N,
                        NumberUtils.formatFloat(key * 100) + "%",
                        NumberUtils.formatFloat(taxesAggregates.get(key)),
                        currencySymbol));
            }
            textData.delete( 0, textData.length() );

            printer.addFeedLine(1);
            // Total TTC
            printer.addText(String.format("%-26s %10s%s" + N,
                    "Total TTC",
                    String.format("%.2f", order.getTotal()),
                    currencySymbol)
            );


            // Modes de paiement
            List<OrderPaymentMode> groupPaymentModes = OrderViewFragment.groupByModes(order.getOrderPaymentModes());
            textData.setLength(0);
            textData.append(repeat("-", 38) + N);
            for (OrderPaymentMode orderPaymentMode : groupPaymentModes) {
                String amount = String.format("%.2f", orderPaymentMode.getAmount());
                textData.append(String.format("%-26s %10s%s" + N,
                        context.getString(OrderPaymentModeAdapter.paymentModeShortTranslations.get(orderPaymentMode.getPaymentMode())),
                        amount,
                        currencySymbol)
                );
            }
            printer.addText(textData.toString());

            LabelChangeResolver labelChangeResolver = new LabelChangeResolver(order);
            String changeLabel = "";
            // When the resolver returns no value matched here, changeLabel stays empty and the
            // amount prints with a blank label.
            switch (labelChangeResolver.resolveLabel()) {
                case CHANGE:
                    changeLabel = context.getString(R.string.change);
                    break;
                case OVER_CHARGE:
                    changeLabel = context.getString(R.string.over_charge);
                    break;
                case CREDIT_NOTE:
                    changeLabel = context.getString(R.string.credit_note_on_title);
                    break;
            }

            // Rendu à monnaie
            printer.addText(String.format("%-26s %10s%s" + N,
                        changeLabel,
                        String.format("%.2f", order.getChange()),
                        currencySymbol)
            );


            // Footer
            printer.addFeedLine(2);
            if (receiptInfo != null && receiptInfo.getFooter() != null) {
                printer.addText(receiptInfo.getFooter());
                printer.addFeedLine(2);
            }

            printer.addCut(Printer.CUT_FEED);
        } catch (Exception e) {
            ShowMsg.showException(e, method, context);
            return false;
        }
        return true;
    }



    /**
     * Queues a credit note ticket: header, shop details, registration, date, seller, optional
     * duplicate banner, amount in double size, barcode, footer and a cut. Unlike the order
     * receipt, receipt info is read from SessionManager and is required.
     */
    private static boolean createCreditNoteReceiptData(Context context, Printer printer, CreditNote creditNote) {
        String method = "";
        StringBuilder textData = new StringBuilder();
        String currencySymbol = CurrencyHelper.currentCurrencySymbol(context);

        if (printer == null) {
            return false;
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            String date = sdf.format(creditNote.getEmittedDate());

            Shop shop = SessionManager.getShop(context);
            printer.addTextAlign(Printer.ALIGN_CENTER);
            ReceiptInfo receiptInfo = SessionManager.getReceiptInfo(context);
            // Without receipt info nothing more is queued and false is returned. The caller then
            // clears the buffer, which also drops the order receipt queued before.
            if (receiptInfo == null) {
                ShowMsg.showMsg(context.getString(R.string.fill_registration_before_print), context);
                return false;
            }
            if (receiptInfo.getHeader() != null) {
                String header = receiptInfo.getHeader();
                printer.addTextSize(1, 1);
                printer.addText(header);
                printer.addFeedLine(1);
            }
            printer.addTextSize(2, 2);
            printer.addText(shop.getName());
            printer.addFeedLine(2);
            printer.addTextSize(1, 1);
            // Adresse du magasin, à voir quel champ
            if (receiptInfo.getStreet() != null) {
                textData.append(receiptInfo.getStreet() + N);
                textData.append(receiptInfo.getZipCode());
                textData.append(" " + receiptInfo.getCity() + N);
                printer.addText(textData.toString());
            }

            printer.addText("Tel: " + shop.getPhone() + N);
            textData.setLength(0);
            // The registration line is printed even when the registration value is null.
            printer.addText("N° Immatr." + receiptInfo.getRegistration() + N);

            printer.addFeedLine(1);
            printer.addText(date + N);
            printer.addText("Vendeur N° " + creditNote.getShopEmployee().getId() + N);

            // Unlike the order receipt, a credit note has no cancelled state, so a previous print
            // is enough to add the duplicate banner.
            if (creditNote.getPrintCount() > 0) {
                printer.addTextSize(2, 2);
                printer.addFeedLine(1);
                printer.addText( "DUPLICATA N°" + creditNote.getPrintCount() + N);
                printer.addTextSize(1, 1);
                printer.addFeedLine(1);
            }
            textData.append(repeat("-", 38) + N);
            printer.addText(textData.toString());
            textData.delete( 0, textData.length() );

            printer.addFeedLine(1);
            printer.addText("Avoir de :"+ N);

            printer.addFeedLine(1);

            // Montant de l'avoir
            printer.addTextSize(2, 2);

            printer.addText(String.format("%.2f", creditNote.getAmount()) + currencySymbol);

            printer.addTextSize(1, 1);

            printer.addFeedLine(4);

            // Barcode text string
            printer.addBarcode(creditNote.getBarcode(), Printer.BARCODE_CODE39, Printer.HRI_BELOW, Printer.FONT_A, 2, 100);

            // Footer
            printer.addFeedLine(2);
            if (receiptInfo.getFooter() != null) {
                printer.addText(receiptInfo.getFooter());
                printer.addFeedLine(2);
            }

            printer.addCut(Printer.CUT_FEED);
        } catch (Exception e) {
            e.printStackTrace();
            ShowMsg.showException(e, method, context);
            return false;
        }
        return true;
    }

    /**
     * Returns null when no address is stored. Otherwise builds a PrinterDevice from the stored
     * model name, address and model, without checking that the name or model are present.
     */
    private static PrinterDevice getPrinter(Context context) {
        String printerMacAddress = SessionManager.getPrinterMacAddress(context);
        if (printerMacAddress == null) {
            return null;
        }
        PrinterDevice printer = new PrinterDevice();
        printer.setDeviceName(SessionManager.getPrinterModelName(context));
        printer.setMacAddress(printerMacAddress);
        printer.setModel(SessionManager.getPrinterModel(context));
        return printer;
    }


    /**
     * Checks that the device answers by opening and closing a connection and an empty transaction,
     * without printing. Any exception logs its message, when there is one, and returns false; the
     * Printer object is not finalized in that case. With no stored printer it returns false
     * without trying.
     */
    public static boolean pingCurrentPrinter(Context context) {
        PrinterDevice printer = getPrinter(context);
        if (printer != null) {
           Printer mPrinter;
            try {
                mPrinter = new Printer(printer.getModel(), Printer.MODEL_ANK, context);
                mPrinter.connect(printer.getMacAddress(), com.epson.epos2.printer.Printer.PARAM_DEFAULT);
                mPrinter.beginTransaction();
                mPrinter.endTransaction();
                mPrinter.disconnect();
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.i("PRINTER", e.getMessage());
                }
                return false;
            }
            return true;
        }
        return false;
    }
}
