/*
 * Parses the "Deposit" extra and shows the create or review fragment. While a new deposit is being
 * created, it watches the activity-scoped DepositViewModel. When the deposit it reports gains a
 * batch reference, it returns that deposit as JSON with RESULT_OK and finishes. onComplete handles
 * forced logout by returning to the sign-in screen.
 */
package com.example.bgulotta.rdareferenceapp.ui.deposit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.example.bgulotta.rdareferenceapp.ui.ForcedLogoutListener
import com.example.bgulotta.rdareferenceapp.ui.authentication.login.LoginActivity
import com.example.bgulotta.rdareferenceapp.ui.deposit.batch.ReviewDepositFragment
import com.example.bgulotta.rdareferenceapp.ui.deposit.d.CreateDepositFragment
import com.fnbimk.rdc.R
import kotlinx.android.synthetic.main.header.view.headerText

/**
 * Shows the "Deposit" extra: a new deposit in CreateDepositFragment, any other in
 * ReviewDepositFragment. Once a new deposit is created, it goes back to the caller as the result.
 */
class DepositActivity : AppCompatActivity(), ForcedLogoutListener {
    /**
     * Set in onCreate; onPostCreate reads isNew from it.
     */
    private lateinit var deposit: Deposit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_deposit)

        // The !! throws without a "Deposit" extra.
        deposit = Deposit.fromJson(intent.getStringExtra("Deposit")!!)
        title = null
        supportActionBar!!.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar!!.setCustomView(R.layout.header)
        supportActionBar!!.customView.headerText.text =
            getString(if (deposit.isNew) R.string.new_deposit else R.string.review_deposit)

        // Skipped after recreation, because the fragment manager restores the existing fragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(
                R.id.fragment_container,
                if (deposit.isNew) CreateDepositFragment.newInstance(deposit) else ReviewDepositFragment.newInstance(deposit)
            ).commit()
        }
    }

    /**
     * By now the fragment has created the activity's DepositViewModel.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (deposit.isNew) {
            // The default provider returns the instance the fragment uses, so its updates arrive
            // here.
            ViewModelProvider(this).get(DepositViewModel::class.java).deposit.observe(this, Observer {
                // A deposit still without a batch reference counts as new and is ignored, so only
                // a created deposit ends the screen.
                if (!it.isNew) {
                    // The caller reads the "Deposit" extra from the result and gets the deposit
                    // with its batch reference.
                    setResult(Activity.RESULT_OK, Intent().putExtra("Deposit", it.toJson()))
                    finish()
                }
            })
        }
    }

    override fun onComplete() {
        // Clears the stack down to sign-in so Back cannot reopen the deposit.
        val intent = Intent(this, LoginActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }
}
