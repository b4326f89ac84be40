/*
 * Hosts the deposit and settings screens in one fragment container, switching between them from
 * the bottom navigation bar and rewriting the custom action-bar header text to match. Screenshots
 * are blocked, the Back button does nothing, and the app returns to the login screen when the
 * logout menu item is chosen or when onComplete is called. Validation results and error messages
 * that arrive here are passed on the UI thread to every fragment attached to the fragment manager.
 */
package com.example.bgulotta.rdareferenceapp.ui.home

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import app.rda.callback.ValidationListener
import com.example.bgulotta.rdareferenceapp.ui.ForcedLogoutListener
import com.example.bgulotta.rdareferenceapp.ui.authentication.login.LoginActivity
import com.example.bgulotta.rdareferenceapp.ui.deposit.batch.DepositsFragment
import com.fnbimk.rdc.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import telvatra.eps.mobile.rdc.models.ValidationResult
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.header.view.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class HomeActivity : AppCompatActivity(), ValidationListener, ForcedLogoutListener {
  /**
   * Read from the "Success" intent extra in onCreate; when it is true, a password-changed dialog
   * is shown once.
   */
  private var passwordChanged: Boolean = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    //disabling screenshots and display of current window in recent apps
    window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

    setContentView(R.layout.activity_main)
    // The default title is cleared and a custom header view is used instead; the navigation
    // listener later rewrites headerText inside that view.
    title = null
    supportActionBar!!.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
    supportActionBar!!.setDisplayShowCustomEnabled(true)
    supportActionBar!!.setCustomView(R.layout.header)
    val view = supportActionBar!!.customView
    view.headerText.setText(getString(R.string.deposit_header_text))

    // If the extra is absent, the current value of false is kept.
    passwordChanged = intent.getBooleanExtra("Success", passwordChanged)
    if (passwordChanged) {
      //Dialog: Password Changed
      val dialog =
        MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme)
          .setCancelable(false)
          .setMessage(getString(R.string.password_changed))
          .setPositiveButton("OK", DismissClickListener)
          .create()

      // The dialog is not cancelable, so only the OK button's DismissClickListener can close it.
      dialog.show()
    }

    bottom_navigation.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
      override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Each selection creates a new fragment and replaces the container's contents. Returning
        // true for every id, including ids not matched here, marks the tapped item as selected.
        when (item.getItemId()) {

          R.id.nav_deposits -> {
            view.headerText.setText(getString(R.string.deposit_header_text))
            val transaction =
              supportFragmentManager.beginTransaction()
            transaction.replace(R.id.fragment_container, DepositsFragment.create()).commit()
          }
          R.id.nav_settings -> {
            view.headerText.setText(getString(R.string.settings))
            val transaction =
              supportFragmentManager.beginTransaction()
            transaction.replace(R.id.fragment_container, SettingsFragment.newInstance()).commit()
          }
        }
        return true
      }
    })

    // Places the deposits screen without a navigation event, and does so on every onCreate.
    val trans = supportFragmentManager.beginTransaction()
    trans.replace(R.id.fragment_container, DepositsFragment.create()).commit()
  }

  public override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.main_menu, menu)
    return true
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    requestCode.toString()
    resultCode.toString()
    super.onActivityResult(requestCode, resultCode, data)
  }

  override public fun onOptionsItemSelected(item: MenuItem): Boolean {
    return if (item.getItemId() == R.id.nav_logout) {
      logout()
      true
    } else {
      super.onOptionsItemSelected(item)
    }

  }

  /**
   * Stateless, so a single shared object is enough.
   */
  private object DismissClickListener :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
      dialog.dismiss()
    }
  }

  private fun logout() {
    //This jumps back to the login screen!
    val intent = Intent(this, LoginActivity::class.java)
    // CLEAR_TOP removes any activities above an existing LoginActivity in the task, and finish()
    // then removes this screen as well.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    setResult(Activity.RESULT_OK, intent)

    startActivity(intent)
    finish()
  }

  /**
   * Left empty, so Back cannot leave this screen and logout is the only way out.
   */
  public override fun onBackPressed() {
    //Disable the back button
  }

  override fun onValidationResult(error: ValidationResult) {
    // doAsync moves off the caller's thread and uiThread returns to the main thread, so fragments
    // can safely show dialogs. Every attached fragment is handled as a ValidationListener.
    doAsync {
      uiThread {
        for (fragment in getSupportFragmentManager().getFragments()) {
          val listener = fragment as ValidationListener
          listener?.onValidationResult(error)

        }
      }
    }
  }

  override fun onComplete() {
    // Called by the settings dialogs' forced-logout buttons, and ends in the same logout path as
    // the menu item.
    logout()
  }

  override fun onError(message: String?) {
    // Uses the same relay as onValidationResult, passing the message unchanged.
    doAsync {
      uiThread {
        for (fragment in getSupportFragmentManager().getFragments()) {
          val listener = fragment as ValidationListener
          listener?.onError(message)
        }
      }
    }
  }
}
