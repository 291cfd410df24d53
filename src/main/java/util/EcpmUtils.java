package util;

import java.text.DecimalFormat;

/**
 * Ad prices.
 */
public class EcpmUtils {
    /** The price as a plain number ("12.5"), or "" when it is none. */
    public static String format(String ecpm) {
        // Null, blank and non-numeric input all end in the catch. For example, " 12.50 " gives
        // "12.5" and "abc" gives "".
        try {
            return new DecimalFormat("0.##").format(Double.parseDouble(ecpm.trim()));
        } catch (RuntimeException e) {
            return "";
        }
    }
}
