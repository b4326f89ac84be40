/*
 * Dialog button listener that just dismisses its dialog; the companion holds one shared instance
 * for reuse.
 */
package com.example.bgulotta.rdareferenceapp.ui.deposit.batch

import android.content.DialogInterface

internal class AuthErrorDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    companion object {
        val instance = AuthErrorDismissListener()
    }
}
