/*
 * Validates a data-field input as the user types and keeps the view model's copy of that field up
 * to date. On attach, a required field shows a "required" hint. Each text change clears the
 * layout's error and helper state. It then flags an empty required field or a value that fails the
 * field's pattern. Finally it shows either the error or the hint again and sends the view model a
 * copy of the field carrying the new value.
 */
package com.example.bgulotta.rdareferenceapp.ui.check.create;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.example.bgulotta.rdareferenceapp.ui.check.CheckViewModel;
import com.fnbimk.rdc.R;
import com.google.android.material.textfield.TextInputLayout;

import telvatra.eps.mobile.rdc.models.DataField;

import kotlin.text.Regex;

public final class FieldValidator {
    public static final void attachValidation(EditText editText, TextInputLayout parentLayout, CheckViewModel viewModel, DataField dataField) {
        // Shown before any typing, so a required field is marked from the start.
        if (dataField.isRequired()) {
            parentLayout.setHelperText(editText.getContext().getString(R.string.required));
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean fieldIsMissing = false;
                boolean validationFailed = false;

                // Error and helper are disabled and cleared first, so a message from the previous
                // edit never lingers after the text becomes valid.
                parentLayout.setErrorEnabled(false);
                parentLayout.setHelperTextEnabled(false);

                parentLayout.setError(null);
                parentLayout.setHelperText(null);

                if (dataField.isRequired() && (s == null || s.length() == 0)) {
                    fieldIsMissing = true;
                }

                // The pattern is checked only when one is set and the text is not empty, so an
                // empty optional field passes. Kotlin's matches must cover the whole text: with
                // pattern "\d{9}", "12345" fails.
                if (dataField.getValidation().length() > 0 && (s != null && s.length() != 0)) {
                    String value = s.toString();
                    String pattern = dataField.getValidation();
                    validationFailed = !new Regex(pattern).matches(value);
                }

                if (fieldIsMissing || validationFailed) {
                    parentLayout.setErrorEnabled(true);
                    // When both checks fail, the required message wins over the field's own
                    // validation message.
                    parentLayout.setError(fieldIsMissing ?
                            editText.getContext().getString(R.string.required) :
                            dataField.getValidationMessage());
                }

                // Error was disabled at the start of this call and enabled only on failure, so
                // this branch runs exactly when the text is valid.
                if (!parentLayout.isErrorEnabled()) {
                    parentLayout.setHelperTextEnabled(true);

                    parentLayout.setHelperText(dataField.isRequired() ?
                            editText.getContext().getString(R.string.required) :
                            null);
                }

                // Copy that replaces only the value; every other field is passed through unchanged
                viewModel.updateDataField(dataField.copy(dataField.getFieldName(),
                        dataField.getText(),
                        dataField.isRequired(),
                        String.valueOf(s),
                        dataField.getValidation(), dataField.getValidationMessage(), dataField.getFieldType()));
            }
        });
    }
}
