/*
 * Formats decimals in the tr locale; null gives -.
 */
package com.gt.common.utility;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class NumberFormatter {
    private static String languageTR = "tr";

    private NumberFormatter() {}

    public static String getNumberStr(BigDecimal decimalValue, int pattern) {
        String amountStr = "-";

        if (decimalValue != null) {
            NumberFormat fmt = NumberFormat.getNumberInstance(new Locale(languageTR));
            // Rounds half up to pattern places first. The format then keeps at most three fraction
            // digits and drops trailing zeros, e.g. 1234.5 with pattern 2 gives 1.234,5.
            amountStr = fmt.format(decimalValue.setScale(pattern, BigDecimal.ROUND_HALF_UP));

        }
        return amountStr;
    }
}
