/*
 * Two callbacks: one takes a ValidationResult, the other an error message.
 */
package app.rda.callback;

import telvatra.eps.mobile.rdc.models.ValidationResult;

public interface ValidationListener {
    void onValidationResult(ValidationResult result);

    void onError(String errorMessage);
}
