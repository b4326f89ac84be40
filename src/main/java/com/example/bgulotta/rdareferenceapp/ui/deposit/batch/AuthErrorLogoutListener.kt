/*
 * Dialog button listener that dismisses its dialog, then calls onComplete on the given activity
 * through UiCallback; the cast throws unless that activity implements it.
 */
package com.example.bgulotta.rdareferenceapp.ui.deposit.batch

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import com.example.bgulotta.rdareferenceapp.ui.UiCallback

internal class AuthErrorLogoutListener(private val activity: FragmentActivity) :
        DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity as UiCallback
        activity.onComplete()
    }

}
