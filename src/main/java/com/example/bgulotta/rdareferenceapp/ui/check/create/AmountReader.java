/*
 * Reads the text of an EditText as a currency amount and returns it as a BigDecimal with two
 * decimal places, through one shared instance.
 */
package com.example.bgulotta.rdareferenceapp.ui.check.create;

import android.widget.EditText;

import java.math.BigDecimal;
import java.text.NumberFormat;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AmountReader extends Lambda<BigDecimal> implements Function1<EditText, BigDecimal> {
    public static final AmountReader INSTANCE = new AmountReader();
    AmountReader() {
        super(1);
    }

    @Override
    public final BigDecimal invoke(EditText editText) {
        try {
            // The default locale's currency format parses the text, so "$12.34" in a US locale
            // gives 12.34, and setScale with half-even rounding fixes two decimals; unparseable
            // text raises ParseException, which rethrow passes on unchecked.
            return new BigDecimal(NumberFormat.getCurrencyInstance().parse(editText.getText().toString()).doubleValue()).setScale(2, BigDecimal.ROUND_HALF_EVEN);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows a checked exception (such as ParseException) without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
