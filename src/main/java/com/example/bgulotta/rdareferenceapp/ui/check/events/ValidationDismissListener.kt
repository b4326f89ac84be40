/*
 * Closes the dialog on any button press; used for validation errors that need no logout.
 */
package com.example.bgulotta.rdareferenceapp.ui.check.events

import android.content.DialogInterface

internal object ValidationDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
