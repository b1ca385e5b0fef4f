// Stand-in for the Epson ePOS2 SDK's Printer (no device here): a connected, online printer with
// paper. The add* calls fill a command buffer; sendData "prints" it as text into a list that a
// run or a test reads back with getLastPrinted() / getPrintedReceipts(), then answers the
// ReceiveListener on the main looper with CODE_SUCCESS and the printer's status.
package com.epson.epos2.printer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.epson.epos2.Epos2Exception;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance keeps its own command buffer, connection target and transaction flag, while the
 * printed texts and the job counter are shared by all instances under the class lock. connect must
 * come before beginTransaction or sendData, and disconnect clears the target and ends any open
 * transaction. sendData renders the buffer as plain text, stores it, and posts the callback after
 * leaving the instance lock.
 */
public class Printer {

    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int UNKNOWN = -1;
    public static final int PARAM_DEFAULT = -2;

    public static final int CODE_SUCCESS = 0;

    public static final int MODEL_ANK = 0;

    public static final int ALIGN_CENTER = 1;
    public static final int CUT_FEED = 1;
    public static final int BARCODE_CODE39 = 4;
    public static final int HRI_BELOW = 2;
    public static final int FONT_A = 0;

    public static final int PAPER_OK = 0;
    public static final int PAPER_NEAR_END = 1;
    public static final int PAPER_EMPTY = 2;

    public static final int SWITCH_OFF = 0;
    public static final int SWITCH_ON = 1;

    public static final int NO_ERR = 0;
    public static final int MECHANICAL_ERR = 1;
    public static final int AUTOCUTTER_ERR = 2;
    public static final int UNRECOVER_ERR = 3;
    public static final int AUTORECOVER_ERR = 4;

    public static final int HEAD_OVERHEAT = 0;
    public static final int MOTOR_OVERHEAT = 1;
    public static final int BATTERY_OVERHEAT = 2;
    public static final int WRONG_PAPER = 3;

    public static final int BATTERY_LEVEL_0 = 0;
    public static final int BATTERY_LEVEL_1 = 1;

    private static final List<String> printed = new ArrayList<>();
    private static int jobCount = 0;

    private final List<String> commands = new ArrayList<>();
    private ReceiveListener listener;
    private String target;
    private boolean inTransaction;

    public Printer(int series, int lang, Context context) throws Epos2Exception {
        if (series < 0 || lang != MODEL_ANK || context == null) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
    }

    /** Text of the last receipt sent with sendData by any printer, or null if none was. */
    public static synchronized String getLastPrinted() {
        return printed.isEmpty() ? null : printed.get(printed.size() - 1);
    }

    /** Texts of all receipts sent so far, oldest first. */
    public static synchronized List<String> getPrintedReceipts() {
        return new ArrayList<>(printed);
    }

    public static synchronized void clearPrintedReceipts() {
        printed.clear();
    }

    public synchronized void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }

    public synchronized void connect(String target, int timeout) throws Epos2Exception {
        if (target == null || target.isEmpty()) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        if (this.target != null) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        }
        this.target = target;
    }

    public synchronized void disconnect() throws Epos2Exception {
        if (target == null) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        }
        target = null;
        inTransaction = false;
    }

    public synchronized void beginTransaction() throws Epos2Exception {
        if (target == null || inTransaction) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        }
        inTransaction = true;
    }

    public synchronized void endTransaction() throws Epos2Exception {
        if (!inTransaction) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        }
        inTransaction = false;
    }

    public synchronized PrinterStatusInfo getStatus() {
        int connected = target != null ? TRUE : FALSE;
        // Unlike a real device, which reports what it senses, this always reports paper present,
        // cover closed and no error; only the connection and online fields follow connect and
        // disconnect.
        return new PrinterStatusInfo(connected, connected, FALSE, PAPER_OK, FALSE, SWITCH_OFF,
                NO_ERR, UNKNOWN, UNKNOWN);
    }

    public synchronized void clearCommandBuffer() {
        commands.clear();
    }

    public synchronized void addTextAlign(int align) throws Epos2Exception {
        commands.add("align " + align);
    }

    public synchronized void addTextSize(int width, int height) throws Epos2Exception {
        if (width < 1 || height < 1) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        commands.add("size " + width + "x" + height);
    }

    public synchronized void addText(String data) throws Epos2Exception {
        if (data == null) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        commands.add("text " + data);
    }

    public synchronized void addFeedLine(int line) throws Epos2Exception {
        if (line < 0) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        commands.add("feed " + line);
    }

    /**
     * Only the data is kept here: type, HRI position, font, width and height are ignored, so the
     * rendered receipt shows no barcode layout.
     */
    public synchronized void addBarcode(String data, int type, int hri, int font, int width, int height)
            throws Epos2Exception {
        if (data == null || data.isEmpty()) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        commands.add("barcode " + data);
    }

    public synchronized void addCut(int type) throws Epos2Exception {
        commands.add("cut " + type);
    }

    /**
     * Prints the buffer (which stays until clearCommandBuffer, as on the device) and reports the
     * result to the listener on the main looper.
     */
    public void sendData(int timeout) throws Epos2Exception {
        final ReceiveListener receiver;
        final PrinterStatusInfo status;
        final String jobId;
        synchronized (this) {
            if (target == null) {
                throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
            }
            String text = render();
            synchronized (Printer.class) {
                printed.add(text);
                jobId = "job" + (++jobCount);
            }
            receiver = listener;
            status = getStatus();
        }
        if (receiver != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    receiver.onPtrReceive(Printer.this, CODE_SUCCESS, status, jobId);
                }
            });
        }
    }

    /** Text as it comes out of the printer: styles change no characters, feeds are new lines. */
    private String render() {
        StringBuilder out = new StringBuilder();
        for (String command : commands) {
            int space = command.indexOf(' ');
            String name = command.substring(0, space);
            String arg = command.substring(space + 1);
            if (name.equals("text")) {
                out.append(arg);
            } else if (name.equals("feed")) {
                for (int i = Integer.parseInt(arg); i > 0; i--) {
                    out.append('\n');
                }
            } else if (name.equals("barcode") || name.equals("cut")) {
                if (out.length() > 0 && out.charAt(out.length() - 1) != '\n') {
                    out.append('\n');
                }
                out.append(name.equals("cut") ? "[cut]" : "[barcode " + arg + "]").append('\n');
            }
        }
        return out.toString();
    }
}
