/*
 * Dialog click listener that dismisses its dialog, whichever button was pressed.
 */
package com.example.bgulotta.rdareferenceapp.ui.authentication.mfa.collect

import android.content.DialogInterface

object MessageDialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
