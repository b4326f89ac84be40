/*
 * Provides one shared dialog click listener whose only action is to dismiss the clicked dialog,
 * whichever button fired it.
 */
package com.example.bgulotta.rdareferenceapp.ui.authentication.mfa.intro;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    public static final DismissClickListener instance = new DismissClickListener();

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private DismissClickListener() {
    }
}
