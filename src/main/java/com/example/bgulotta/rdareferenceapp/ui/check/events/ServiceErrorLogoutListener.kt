/*
 * On a button press, closes the dialog, then calls onComplete on the stored activity to force a
 * logout; the cast throws unless that activity implements ForcedLogoutListener.
 */
package com.example.bgulotta.rdareferenceapp.ui.check.events

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import com.example.bgulotta.rdareferenceapp.ui.ForcedLogoutListener

internal class ServiceErrorLogoutListener(private val activity: FragmentActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        (activity as ForcedLogoutListener).onComplete()
    }
}
