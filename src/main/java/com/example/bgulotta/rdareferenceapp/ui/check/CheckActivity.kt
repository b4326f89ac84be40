/*
 * Parses the "Check" extra and picks the create or review fragment to fill the container. For a
 * new check, it watches the activity-scoped CheckViewModel state that the fragment shares. When
 * that state reports a check that is no longer new, it relaunches itself in review mode. Image
 * taps from the review fragment decode the stored Base64 image into a dialog. onComplete handles
 * forced logout by returning to the sign-in screen.
 */
package com.example.bgulotta.rdareferenceapp.ui.check

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.example.bgulotta.rdareferenceapp.ui.ForcedLogoutListener
import com.example.bgulotta.rdareferenceapp.ui.authentication.login.LoginActivity
import com.example.bgulotta.rdareferenceapp.ui.check.create.CreateCheckFragment
import com.example.bgulotta.rdareferenceapp.ui.check.events.ReviewCheckFragment
import com.fnbimk.rdc.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.android.synthetic.main.header.view.headerText

/**
 * Shows the "Check" extra: a new check in CreateCheckFragment, any other in ReviewCheckFragment.
 * Once a new check is deposited, a new CheckActivity shows it for review, with view models of its
 * own that report to the review screen.
 */
class CheckActivity : AppCompatActivity(), ForcedLogoutListener, ReviewCheckFragment.CheckImageClickListener {
    /**
     * Parsed once in onCreate and read again in onPostCreate to decide whether to observe.
     */
    private lateinit var check: Check

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_check)

        // The !! throws when the "Check" extra is missing, so every caller must supply it.
        check = Check.fromJson(intent.getStringExtra("Check")!!)
        title = null
        supportActionBar!!.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar!!.setCustomView(R.layout.header)
        supportActionBar!!.customView.headerText.text =
            getString(if (check.isNew) R.string.add_check else R.string.review_check)

        // The fragment is added only on first creation; after a recreation the fragment manager
        // restores it, so no second copy is stacked.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(
                R.id.fragment_container,
                if (check.isNew) CreateCheckFragment.newInstance(check) else ReviewCheckFragment.newInstance(check)
            ).commit()
        }
    }

    /**
     * By now the fragment has created the activity's CheckViewModel.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // A check under review has nothing to wait for, so only new checks observe state.
        if (check.isNew) {
            // The default provider returns the same activity-scoped instance that the fragment
            // uses, which is how state changes reach this activity.
            ViewModelProvider(this).get(CheckViewModel::class.java).state.observe(this, Observer {
                // The isFinishing check makes sure that if state emits again after finish, no
                // second review activity opens.
                if (!it.isNew && !isFinishing) {
                    startActivity(Intent(this, CheckActivity::class.java).putExtra("Check", it.toJson()))
                    finish()
                }
            })
        }
    }

    override fun onCheckImageClick(isFront: Boolean, check: Check) {
        // Picks the front or back Base64 string; NO_WRAP decodes input that contains no line
        // breaks.
        val image = Base64.decode(if (isFront) check.checkFront else check.checkBack, Base64.NO_WRAP)
        val view = ImageView(this)
        // decodeByteArray returns null for bytes it cannot read as an image, and the view then
        // shows nothing.
        view.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.size))
        MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme)
            .setTitle(if (isFront) R.string.front_image else R.string.back_image)
            .setView(view)
            .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
            .show()
    }

    override fun onComplete() {
        // NEW_TASK with CLEAR_TOP clears the stack above sign-in, so Back cannot return to this
        // screen.
        val intent = Intent(this, LoginActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }
}
