/*
 * Dismisses the validation dialog on any button click, using the dialog passed in.
 */
package com.example.bgulotta.rdareferenceapp.ui.authentication.mfa.collect

import android.content.DialogInterface

object ValidationDialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
