package com.galrolin.caisse.utils.ui;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date formats shown to the user and printed.
 */
public class DateUtil {

    /**
     * e.g. 01/03/2024 14:05
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE);
}
