/*
 * Offers a single shared dialog click listener that dismisses the dialog on any button press;
 * MfaIntroFragment uses it for validation-result alerts.
 */
package com.example.bgulotta.rdareferenceapp.ui.authentication.mfa.intro;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

    public static final DismissDialogListener instance = new DismissDialogListener();

    private DismissDialogListener() {
    }
}
