/*
 * Hosts the multi-factor authentication step between login and the home screen. onCreate reads an
 * MFADetail from the JSON "MFA" extra, builds the MfaViewModel from it, and picks a screen by
 * status: Collect shows the intro fragment, Challenge shows the challenge fragment, and Blocked or
 * Failed shows a locked-account dialog. A non-empty message from the view model counts as success:
 * it starts a HomeViewModel and opens HomeActivity once settings arrive. Validation callbacks from
 * the view model are passed on to every hosted fragment. Cancelling from the menu, or
 * acknowledging the lock dialog, returns to LoginActivity.
 */
package com.example.bgulotta.rdareferenceapp.ui.authentication.mfa

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import app.rda.callback.ValidationListener

import com.example.bgulotta.rdareferenceapp.ui.authentication.login.LoginActivity
import com.example.bgulotta.rdareferenceapp.ui.authentication.mfa.challenge.MfaChallengeFragment
import com.example.bgulotta.rdareferenceapp.ui.authentication.mfa.intro.MfaIntroFragment
import com.example.bgulotta.rdareferenceapp.ui.home.HomeActivity
import com.example.bgulotta.rdareferenceapp.ui.home.HomeViewModel
import com.example.bgulotta.rdareferenceapp.ui.home.HomeViewModelFactory
import com.fnbimk.rdc.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson

import telvatra.eps.mobile.rdc.models.GetSettingsResponse
import telvatra.eps.mobile.rdc.models.MFADetail
import telvatra.eps.mobile.rdc.models.MFAStatus
import telvatra.eps.mobile.rdc.models.ValidationResult

import kotlinx.android.synthetic.main.header.view.headerText

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class MFAActivity : AppCompatActivity(), ValidationListener {
    private lateinit var actionBarView: View
    private lateinit var viewModel: MfaViewModel
    private lateinit var homeViewModel: HomeViewModel

    /**
     * HomeActivity is not started at once. It is launched only when the HomeViewModel's settings
     * LiveData emits, so settings are loaded before the home screen opens. This activity then
     * finishes.
     */
    private fun startHomeActivity() {
        val intent = Intent(this, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        val apiHost = getString(R.string.web_service)
        val homeViewModelFactory = HomeViewModelFactory(apiHost, this)
        homeViewModel = ViewModelProvider(this, homeViewModelFactory).get(HomeViewModel::class.java).apply {
            this.settings.observe(
                this@MFAActivity,
                Observer<GetSettingsResponse> {
                    this@MFAActivity.startActivityForResult(intent, 404)
                    this@MFAActivity.finish()
                })
        }
    }

    /**
     * Hands RESULT_OK to the caller, then restarts LoginActivity with CLEAR_TOP and NEW_TASK,
     * which removes activities above an existing login instance.
     */
    private fun startLoginActivity(){
        val loginIntent = Intent(this, LoginActivity::class.java)
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        setResult(RESULT_OK, loginIntent)
        startActivity(loginIntent)
        finish()
    }

    /**
     * The dialog cannot be cancelled, so the only way out is OK, which leads to the same login
     * return as the cancel menu.
     */
    private fun showAccountLockedDialog() {
        /*Runs on a background thread*/
        doAsync {
            /*Back on the UI thread*/
            uiThread {
                val dialog = MaterialAlertDialogBuilder(this@MFAActivity, R.style.AlertDialogTheme)
                    .setCancelable(false)
                    .setMessage(getString(R.string.account_locked_message))
                    .setPositiveButton("OK") { dialog, which ->
                        dialog.dismiss()
                        val loginIntent = Intent(this@MFAActivity, LoginActivity::class.java)
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                        setResult(RESULT_OK, loginIntent)
                        startActivity(loginIntent)
                        finish()
                    }
                    .create()
                dialog.show()
            }
        }
    }

    /**
     * Hops to the UI thread, so the call may come from any thread. Every fragment in the manager
     * must implement ValidationListener, because the cast throws for any other type.
     */
    override fun onValidationResult(error: ValidationResult){
        doAsync {
            uiThread {
                supportFragmentManager.fragments.forEach { fragment ->
                    (fragment as ValidationListener?)?.onValidationResult(error)
                }
            }
        }
    }

    override fun onError(message: String?) {
        doAsync {
            uiThread {
                supportFragmentManager.fragments.forEach { fragment ->
                    (fragment as ValidationListener?)?.onError(message)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps view
        // while the MFA codes are shown.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

        setContentView(R.layout.activity_mfa)

        title = null

        supportActionBar!!.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar!!.setDisplayShowCustomEnabled(true)
        supportActionBar!!.setCustomView(R.layout.header)
        actionBarView = supportActionBar!!.customView
        // The caller must supply the "MFA" extra. Without it, fromJson yields null and the status
        // checks below throw.
        val mfaDetailJson = intent.getStringExtra("MFA")
        val mfaDetail = Gson().fromJson(mfaDetailJson, MFADetail::class.java)
        val apiHost = getString(R.string.web_service)
        val viewModelFactory = MfaViewModelFactory(apiHost, mfaDetail, this)
        viewModel = ViewModelProvider(this, viewModelFactory).get(MfaViewModel::class.java)

        // The observer is attached only when the screen does not open already locked. Otherwise
        // the locked dialog shown further down would appear a second time. A later change to
        // Blocked still triggers the dialog here.
        if (mfaDetail.status != MFAStatus.Blocked && mfaDetail.status != MFAStatus.Failed) {
            viewModel.detailLiveData.observe(this, Observer {
                detail -> if (detail!!.status == MFAStatus.Blocked) showAccountLockedDialog()
            })
        }

        // Any non-empty message is taken as completed MFA. A null or empty one is ignored.
        viewModel.messageLiveData.observe(this, Observer {
            if(!it.isNullOrEmpty()) {
                setResult(RESULT_OK, Intent())
                startHomeActivity()
            }
        })

        // The transaction is committed on every path. For Blocked, Failed, or any other status, it
        // holds no replace, and the container stays empty behind the dialog.
        val transaction = supportFragmentManager.beginTransaction()
        if (mfaDetail.status == MFAStatus.Collect) {
            transaction.replace(
                R.id.fragment_container,
                MfaIntroFragment.FACTORY.newInstance(mfaDetail)
            )
            actionBarView.headerText.text = getString(R.string.mfa_setup)
        } else if (mfaDetail.status == MFAStatus.Challenge) {
            transaction.replace(
                R.id.fragment_container,
                MfaChallengeFragment.Factory.newInstance(mfaDetail)
            )
            actionBarView.headerText.text = getString(R.string.mfa_challenge)
        } else if (mfaDetail.status == MFAStatus.Blocked || mfaDetail.status == MFAStatus.Failed) {
            showAccountLockedDialog()
        }

        transaction.commit()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.cancel_menu, menu)
        // Returning true makes the cancel menu appear.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.nav_cancel) {
            startLoginActivity()
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
