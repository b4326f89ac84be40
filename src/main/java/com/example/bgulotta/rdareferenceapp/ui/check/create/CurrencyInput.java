/*
 * Keeps an amount field in currency format as the user types. Each edit is reduced to its digits,
 * which are read as cents, then checked against zero and an upper limit. The field is rewritten as
 * formatted currency with the cursor at the end, and the parsed value is pushed into the view
 * model.
 */
package com.example.bgulotta.rdareferenceapp.ui.check.create;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.example.bgulotta.rdareferenceapp.ui.check.CheckViewModel;
import com.fnbimk.rdc.R;
import com.google.android.material.textfield.TextInputLayout;

import java.text.NumberFormat;

import kotlin.text.StringsKt;

public final class CurrencyInput {
    public static final void attachCurrencyFormatter(EditText editText, TextInputLayout parentLayout, CheckViewModel viewModel) {
        editText.addTextChangedListener(new TextWatcher() {
            // Holds the last string this watcher wrote, so a change whose text already equals it
            // is not reformatted again.
            private String lastText = "";

            // Compared with the digit value, which is in cents, so the limit applies to cents
            // rather than whole units.
            private final int maxAmount = Integer.MAX_VALUE;

            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!String.valueOf(s).equals(lastText)) {
                    // Detached while the text is rewritten so setText does not re-enter this watcher
                    editText.removeTextChangedListener(this);

                    // Only the digits are kept; they are read as the amount in cents
                    String text = String.valueOf(s);
                    // Typing a digit into "$12.34" gives "$12.345", whose digits 12345 become the
                    // amount; with no digits left, as after clearing the field, the amount is 0.
                    double amount = StringsKt.isBlank(text.replaceAll("\\D", "")) ?
                            0.00 :
                            Double.parseDouble(text.replaceAll("\\D", ""));

                    // An amount of zero shows the required message, though the field is still
                    // rewritten below as zero in currency format.
                    if (amount <= 0) {
                        parentLayout.setError(editText.getContext().getString(R.string.required));
                    } else if (amount > maxAmount) {
                        parentLayout.setError(editText.getContext().getString(R.string.exceed_max_amount));
                    } else {
                        parentLayout.setError("");
                    }

                    // Dividing by 100 turns cents back into units: 12345 is shown as "$123.45".
                    String formatted = NumberFormat.getCurrencyInstance().format(amount / 100);
                    lastText = formatted;
                    editText.setText(formatted);
                    // Moves the cursor to the end so the next digit is appended after the
                    // rewritten text.
                    editText.setSelection(formatted.length());

                    // Reads the value back from the formatted text just set, so the view model
                    // gets exactly the amount shown.
                    viewModel.setAmount(AmountReader.INSTANCE.invoke(editText));

                    // Re-attached only after the rewrite, so later user edits trigger the watcher
                    // again.
                    editText.addTextChangedListener(this);
                }
            }
        });
    }
}
