/*
 * Feeds the three password fields into PasswordViewModel through FieldWatcher. After every edit it
 * re-checks isFormValid to enable or disable the button. A tap shows progress and calls submit. A
 * non-empty value from the view model's message counts as success: Home settings are loaded, and
 * then Home starts with "Success". This activity is handed to the factory as the
 * ValidationListener, so failures come back through showMessage, which stops the spinner and shows
 * a dialog.
 */
package com.example.bgulotta.rdareferenceapp.ui.authentication.password

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.WindowManager
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.rda.callback.ValidationListener
import com.example.bgulotta.rdareferenceapp.ui.home.HomeActivity
import com.example.bgulotta.rdareferenceapp.ui.home.HomeViewModel
import com.example.bgulotta.rdareferenceapp.ui.home.HomeViewModelFactory
import com.fnbimk.rdc.R
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.showProgress
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.android.synthetic.main.activity_change_password.*
import kotlinx.android.synthetic.main.header.view.headerText
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import telvatra.eps.mobile.rdc.models.ValidationResult

/**
 * Changes the password through PasswordViewModel, chosen from Settings or forced by an expired
 * password ("Expired" extra). On success Home opens with "Success", once the settings are loaded.
 */
class ChangePasswordActivity : AppCompatActivity(), ValidationListener {
    /**
     * Assigned in onCreate before any FieldWatcher is attached, since each watcher reads it on
     * every edit.
     */
    private lateinit var viewModel: PasswordViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_change_password)

        title = null
        supportActionBar!!.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar!!.setCustomView(R.layout.header)
        // The "Expired" extra changes only this title; the rest of the flow is the same either
        // way.
        supportActionBar!!.customView.headerText.text =
            getString(if (intent.getBooleanExtra("Expired", false)) R.string.password_expired else R.string.change_password)

        val webService = getString(R.string.web_service)
        // ViewModelProvider returns the same PasswordViewModel after a configuration change, so
        // typed values and pending work survive rotation.
        viewModel = ViewModelProvider(this, PasswordViewModelFactory(webService, this)).get(PasswordViewModel::class.java)
        current_password.addTextChangedListener(FieldWatcher { viewModel.setCurrentPassword(it) })
        new_password.addTextChangedListener(FieldWatcher { viewModel.setNewPassword(it) })
        confirm_password.addTextChangedListener(FieldWatcher { viewModel.setConfirmPassword(it) })
        // The starting state comes from the view model; after this, each FieldWatcher updates it.
        action_button.isEnabled = viewModel.isFormValid()

        bindProgressButton(action_button)
        action_button.setOnClickListener {
            action_button.showProgress {
                buttonText = getString(R.string.changing_password)
                progressColor = action_button.currentTextColor
            }
            // The spinner keeps running until showMessage resets it or the success path finishes
            // this activity.
            viewModel.submit()
        }

        // A null or empty message does nothing; any other value starts the Home hand-off.
        viewModel.message.observe(this, Observer { token ->
            if (!token.isNullOrEmpty()) {
                // This is the same settings-then-Home step as after sign-in, with an added
                // "Success" extra.
                val factory = HomeViewModelFactory(webService, this)
                ViewModelProvider(this, factory).get(HomeViewModel::class.java).settings.observe(this, Observer {
                    val intent = Intent(this, HomeActivity::class.java).putExtra("Success", true)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    finish()
                })
            }
        })
    }

    /**
     * Both failure callbacks share showMessage, so each one resets the button before its dialog
     * appears.
     */
    override fun onValidationResult(error: ValidationResult) = showMessage(error.message)

    override fun onError(message: String?) = showMessage(message)

    private fun showMessage(message: String?) {
        // The work hops to the main thread so the button and dialog are touched there, whichever
        // thread the callback came from.
        doAsync {
            uiThread {
                action_button.hideProgress(R.string.change_password)
                MaterialAlertDialogBuilder(this@ChangePasswordActivity, R.style.AlertDialogTheme)
                    .setCancelable(false)
                    .setMessage(message)
                    .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
                    .show()
            }
        }
    }

    /**
     * Hands each edit to the view model; the button is enabled only while the form is valid.
     */
    private inner class FieldWatcher(private val setter: (String) -> Unit) : TextWatcher {
        /**
         * The setter runs first, so isFormValid already sees the new value when it re-enables the
         * button.
         */
        override fun afterTextChanged(text: Editable?) {
            setter(text.toString())
            action_button.isEnabled = viewModel.isFormValid()
        }

        /**
         * Only afterTextChanged is needed; the other two methods exist because TextWatcher
         * requires them.
         */
        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
    }
}
