/*
 * Reads the company, username and password fields, builds an authentication request, and sends it
 * through RdcService on a background thread. The result is handled back on the main thread. On
 * success the login is saved in MobileRDC and the Temp* values are cleared. A returned token then
 * leads to startHomeActivity, and a missing token leads to the MFA screen. This activity is passed
 * to RdcService as its ValidationListener, so onValidationResult and onError stop the button
 * spinner. They then either open the expired-password flow or show a dialog.
 */
package com.example.bgulotta.rdareferenceapp.ui.authentication.login

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.rda.callback.RdcService
import app.rda.callback.ValidationListener
import com.example.bgulotta.rdareferenceapp.ui.MobileRDC
import com.example.bgulotta.rdareferenceapp.ui.authentication.mfa.MFAActivity
import com.example.bgulotta.rdareferenceapp.ui.authentication.password.ChangePasswordActivity
import com.example.bgulotta.rdareferenceapp.ui.home.HomeActivity
import com.example.bgulotta.rdareferenceapp.ui.home.HomeViewModel
import com.example.bgulotta.rdareferenceapp.ui.home.HomeViewModelFactory
import com.fnbimk.rdc.R
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.showProgress
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.header.view.headerText
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import telvatra.eps.mobile.rdc.models.AuthenticateRequest
import telvatra.eps.mobile.rdc.models.DeviceTracking
import telvatra.eps.mobile.rdc.models.ResponseResultType
import telvatra.eps.mobile.rdc.models.UserCredentials
import telvatra.eps.mobile.rdc.models.ValidationResult
import java.util.Date
import java.util.UUID

/**
 * The sign-in screen. A signed-in user goes Home once the company's settings are loaded, a user
 * with security questions to answer goes to MFAActivity, and one whose password has expired to
 * ChangePasswordActivity with the login kept in the Temp* settings.
 */
class LoginActivity : AppCompatActivity(), ValidationListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE blocks screenshots and blanks the screen in the recent-apps view while the
        // password is visible.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_login)

        title = null
        // The !! throws if the theme provides no action bar.
        supportActionBar!!.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar!!.setCustomView(R.layout.header)
        supportActionBar!!.customView.headerText.text = getString(R.string.sign_in)

        // The fields are prefilled only when both flags are true; otherwise they start empty and
        // the box is unchecked.
        if (MobileRDC.saveLoginInfo && MobileRDC.allowSaveUsername) {
            company.setText(MobileRDC.company)
            username.setText(MobileRDC.userName)
            save_login_info.isChecked = true
        }

        // Registers the button with the progress-button library before signIn calls showProgress
        // on it.
        bindProgressButton(loginButton)
        loginButton.setOnClickListener { signIn() }
    }

    private fun signIn() {
        loginButton.showProgress {
            buttonText = getString(R.string.signing_in)
            progressColor = loginButton.currentTextColor
        }
        // The field text is read once, at the tap, so edits made during the request do not change
        // what is sent.
        val credentials = UserCredentials(username.text.toString(), company.text.toString(), password.text.toString(), "xxx")
        val device = DeviceTracking(packageName, getString(R.string.version), Build.MODEL, "Android", Build.VERSION.RELEASE)
        // Passing this as the listener is how validation failures and errors reach
        // onValidationResult and onError.
        val service = RdcService(getString(R.string.web_service), this, 0, 4, null)
        doAsync {
            // A fresh UUID and the current Date are used on each tap, so every attempt is a
            // distinct request.
            val response = service.authenticate(AuthenticateRequest(UUID.randomUUID().toString(), Date(), device, credentials))
            uiThread {
                // A null response or any result other than Success skips this whole block.
                if (response?.result == ResponseResultType.Success) {
                    // The values saved come from the submitted credentials, not from the fields as
                    // they stand now.
                    MobileRDC.company = credentials.company
                    MobileRDC.userName = credentials.username
                    MobileRDC.saveLoginInfo = save_login_info.isChecked
                    // Clears whatever changeExpiredPassword stashed, so a successful login starts
                    // from an empty Temp* state.
                    MobileRDC.tempUserName = ""
                    MobileRDC.tempCompany = ""
                    MobileRDC.tempSaveLoginInfo = false
                    val token = response.credentials
                    // Success with a token means the user is signed in; success without one sends
                    // response.mfa as JSON in the "MFA" extra.
                    if (token != null) {
                        MobileRDC.securityToken = token.securityToken
                        startHomeActivity()
                    } else {
                        // The spinner is reset only on the MFA branch; on the Home branch it stays
                        // until this activity finishes.
                        loginButton.hideProgress(R.string.sign_in)
                        startActivity(Intent(this@LoginActivity, MFAActivity::class.java).putExtra("MFA", Gson().toJson(response.mfa)))
                    }
                }
            }
        }
    }

    /**
     * Home opens once the settings have arrived.
     */
    private fun startHomeActivity() {
        val factory = HomeViewModelFactory(getString(R.string.web_service), this)
        // The observer fires on each settings emission; the first one opens Home and finishes this
        // screen.
        ViewModelProvider(this, factory).get(HomeViewModel::class.java).settings.observe(this, Observer {
            val intent = Intent(this, HomeActivity::class.java)
            // NEW_TASK together with CLEAR_TOP makes Home the root of the back stack, so Back does
            // not return to sign-in.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        })
    }

    /**
     * The typed login is stashed in Temp* before leaving, and the "Expired" extra makes
     * ChangePasswordActivity show the password-expired title.
     */
    private fun changeExpiredPassword() {
        MobileRDC.tempCompany = company.text.toString()
        MobileRDC.tempUserName = username.text.toString()
        MobileRDC.tempSaveLoginInfo = save_login_info.isChecked
        startActivity(Intent(this, ChangePasswordActivity::class.java).putExtra("Expired", true))
    }

    override fun onValidationResult(error: ValidationResult) {
        // doAsync followed by uiThread moves the work to the main thread, whichever thread
        // delivered the callback.
        doAsync {
            uiThread {
                loginButton.hideProgress(R.string.sign_in)
                // Only an exact match with PASSWORD_EXPIRED opens the change screen; any other
                // code shows its message.
                if (error.code == PASSWORD_EXPIRED) changeExpiredPassword() else showMessage(error.message)
            }
        }
    }

    override fun onError(message: String?) {
        doAsync {
            uiThread {
                loginButton.hideProgress(R.string.sign_in)
                showMessage(message)
            }
        }
    }

    private fun showMessage(message: String?) {
        // Because the dialog is not cancelable, only OK closes it, and Back or an outside tap does
        // not.
        MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme)
            .setCancelable(false)
            .setMessage(message)
            .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
            .show()
    }

    companion object {
        /**
         * The validation code of a sign-in whose password has expired.
         */
        const val PASSWORD_EXPIRED = "Auth-5102"
    }
}
