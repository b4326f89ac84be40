/*
 * Shows one deposit batch for review (name, currency total, item count, status, location and
 * opening time) above a nested checks list, with buttons to submit or delete the batch.
 * newInstance stores the deposit as JSON in the arguments, and onActivityCreated decodes it,
 * builds or reuses an activity-scoped DepositViewModel and renders whatever its deposit LiveData
 * emits. A tap puts its button into a progress state, calls the view model and leaves for
 * HomeActivity. Failures return through the ValidationListener callbacks, which clear the progress
 * state and show a non-cancelable dialog, or hand a logout to a host that implements
 * ForcedLogoutListener.
 */
package com.example.bgulotta.rdareferenceapp.ui.deposit.batch

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.rda.callback.ValidationListener
import com.example.bgulotta.rdareferenceapp.ui.ForcedLogoutListener
import com.example.bgulotta.rdareferenceapp.ui.check.events.ChecksFragment
import com.example.bgulotta.rdareferenceapp.ui.deposit.Deposit
import com.example.bgulotta.rdareferenceapp.ui.deposit.DepositViewModel
import com.example.bgulotta.rdareferenceapp.ui.deposit.DepositViewModelFactory
import com.example.bgulotta.rdareferenceapp.ui.home.HomeActivity
import com.fnbimk.rdc.R
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.isProgressActive
import com.github.razir.progressbutton.showProgress
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import telvatra.eps.mobile.rdc.models.ValidationResult
import kotlinx.android.synthetic.main.fragment_review_deposit.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.math.RoundingMode
import java.text.DateFormat
import java.text.NumberFormat
import java.util.regex.Pattern

/**
 * Both listener callbacks wrap their work in Anko's doAsync/uiThread, so the views and dialogs are
 * touched on the main thread whatever thread reported the result.
 */
class ReviewDepositFragment : Fragment(), ValidationListener {
    /**
     * Shared with the host activity and any other fragment it creates, rather than owned by this
     * fragment.
     */
    private lateinit var viewModel: DepositViewModel
    /**
     * Decoded from the arguments and used only to build the view model and the checks list; the
     * screen's fields come from viewModel.deposit instead.
     */
    private lateinit var deposit: Deposit

    /**
     * The "Auth-5201" code takes the logout path, whose OK button calls the host's onComplete. If
     * the host is not a ForcedLogoutListener, nothing is shown for that code.
     */
    override fun onValidationResult(error: ValidationResult) {
        doAsync {
            uiThread {
                if (error.code == "Auth-5201") {
                    if (activity == null || ((activity is ForcedLogoutListener).not()))
                        return@uiThread
                    val uiCallback = activity as ForcedLogoutListener
                    val dialogBuilder =
                        MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                    dialogBuilder.setMessage(error.message)
                    dialogBuilder.setPositiveButton("OK") { dialog, which ->
                        dialog.dismiss()
                        uiCallback.onComplete()
                    }
                    dialogBuilder.setCancelable(false)
                    dialogBuilder.show()

                } else {
                    // Synthetic view lookups yield null once the fragment has no view, for example
                    // after navigateToHome, hence the null checks below.
                    val byIdDeleteBtn = button_delete_deposit
                    val byIdSubmitBtn = button_close_deposit

                    // The error is only reported while a delete or submit is in progress
                    if ((byIdDeleteBtn != null && byIdDeleteBtn.isProgressActive()) || byIdSubmitBtn != null && byIdSubmitBtn.isProgressActive()
                    ) {
                        // Both buttons are reset, not only the busy one; hideProgress swaps the
                        // spinner back for the given label.
                        byIdDeleteBtn?.also {
                            it.hideProgress(R.string.delete_deposit)
                        }
                        byIdSubmitBtn?.also {
                            it.hideProgress(R.string.submitting_deposit)
                        }
                        // The click handlers disable the buttons to block repeat taps, so they
                        // must be re-enabled here for the user to retry.
                        byIdDeleteBtn?.isClickable = true
                        byIdSubmitBtn?.isClickable = true

                        val dialog = MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                            .setCancelable(false)
                            .setMessage(error.message)
                            .setPositiveButton("OK") { dialog, _ ->
                                dialog.dismiss()
                            }.create()
                        dialog.show()
                    }
                }
            }
        }
    }

    /**
     * Unlike onValidationResult, this shows a dialog whether or not a button was busy; only the
     * button reset depends on progress.
     */
    override fun onError(message: String) {
        doAsync {
            uiThread {
                val byIdDeleteBtn = button_delete_deposit
                val byIdSubmitBtn = button_close_deposit

                if ((byIdDeleteBtn != null && byIdDeleteBtn.isProgressActive()) || byIdSubmitBtn != null && byIdSubmitBtn.isProgressActive()
                ) {
                    byIdDeleteBtn?.also {
                        it.hideProgress(R.string.delete_deposit)
                    }
                    byIdSubmitBtn?.also {
                        it.hideProgress(R.string.submitting_deposit)
                    }
                    byIdDeleteBtn?.isClickable = true
                    byIdSubmitBtn?.isClickable = true
                }

                // Close and delete leave at once: once the host has finished, there is no screen
                // left to show a dialog on.
                if (context == null) return@uiThread
                val builder: MaterialAlertDialogBuilder
                // Compared ignoring case; only this exact text calls the host's onComplete, and if
                // the host lacks ForcedLogoutListener no dialog appears at all.
                if (message.equals("Service is unavailable. Check your connection and try again.", true)) {
                    if (activity == null || ((activity is ForcedLogoutListener).not())) {
                        return@uiThread
                    }
                    val uiCallback: ForcedLogoutListener = activity as ForcedLogoutListener
                    builder = MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                        .setCancelable(false)
                        .setMessage(message)
                        .setPositiveButton("OK") { dialog, _ ->
                            dialog.dismiss()
                            uiCallback.onComplete()
                        }
                } else {
                    builder = MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                        .setCancelable(false)
                        .setMessage(message)
                        .setPositiveButton("OK") { dialog, which ->
                            dialog.dismiss()
                        }
                }
                val dialog: Dialog = builder.create()
                dialog.show()
            }
        }
    }

    /**
     * Requires a "Deposit" string argument and an attached activity; either missing throws at the
     * !! operators.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val jsonDeposit = arguments!!.getString("Deposit")!!
        this.deposit = Deposit.fromJson(jsonDeposit)
        val webService: String = getString(R.string.web_service)
        // The ViewModel is scoped to the activity, so the factory runs only when none exists yet.
        // A later fragment reuses the existing instance, along with the deposit it was first
        // given; this fragment, maybe recreated, takes its callbacks.
        viewModel = ViewModelProvider(
            activity!!,
            DepositViewModelFactory(
                webService,
                this,
                deposit
            )
        ).get(DepositViewModel::class.java)
        viewModel.setCallback(this)

        // Tied to the view lifecycle so emissions stop once the view is destroyed; each emission
        // also clears any leftover button progress.
        viewModel.deposit.observe(viewLifecycleOwner, Observer { currentDeposit ->
            button_delete_deposit.hideProgress(R.string.delete_deposit)
            button_close_deposit.hideProgress(R.string.submitting_deposit)

            val name: String = currentDeposit.batch.batchNumber
            // A non-empty name is shown unless it is UUID-shaped: "Batch 7" appears,
            // "123e4567-e89b-12d3-a456-426614174000" does not. The layout is only ever made
            // visible here, never hidden again.
            if (name.isNotEmpty() && this.isUuidFormat(name).not()) {
                deposit_name_layout.visibility = View.VISIBLE
                depositName.text = name
            }
            amount.text =
                NumberFormat.getCurrencyInstance().format(currentDeposit.batch.totalAmount)
            // Rounds any fraction upward, so 2.1 displays as "3" and 4 stays "4".
            checkCount.text =
                currentDeposit.batch.totalCount.setScale(0, RoundingMode.UP).toString()
            status.text = currentDeposit.batch.status
            location.text = currentDeposit.batch.locationName
            // The batch must contain an event described as "Opened"; if there is none, the !!
            // throws a NullPointerException.
            created.text =
                DateFormat.getDateTimeInstance().format(
                    currentDeposit.batch.events.firstOrNull { it.description == "Opened" }!!.date
                )

            // Submitting and deleting are offered only while isBatchStatus05 holds.
            if (currentDeposit.batch.isBatchStatus05) {
                button_close_deposit.visibility = View.VISIBLE
                button_delete_deposit.visibility = View.VISIBLE
            } else {
                button_close_deposit.visibility = View.GONE
                button_delete_deposit.visibility = View.GONE
            }
        })

        // Registers the buttons with the progress-button library against this fragment's lifecycle
        // before any tap can call showProgress.
        bindProgressButton(button_close_deposit)
        bindProgressButton(button_delete_deposit)

        // closeBatch, navigateToHome and refresh run back to back in one tap, without waiting for
        // the close to finish.
        button_close_deposit.setOnClickListener {
            (it as Button).isClickable = false
            button_close_deposit.showProgress {
                buttonText = getString(R.string.submitting_deposit)
                progressRadiusPx = 30
                // The spinner takes the button's own text colour so it matches the label it
                // replaces.
                progressColor = (it.currentTextColor)
            }
            viewModel.closeBatch()
            navigateToHome()
            viewModel.refresh()
        }
        button_delete_deposit
            .setOnClickListener {
                (it as Button).isClickable = false
                button_delete_deposit.showProgress {
                    buttonText = getString(R.string.delete_deposit)
                    progressRadiusPx = 30
                    progressColor = (it.currentTextColor)
                }
                // Progress starts before the user confirms, so the "No" branch of the dialog has
                // to undo it.
                showDeleteConfirmation()
            }
        // Uses the deposit from the arguments, not the view model's; replace keeps a single checks
        // list in the container when the view is rebuilt.
        childFragmentManager.beginTransaction().replace(
            R.id.fragment_checks_container,
            ChecksFragment.newInstance(deposit)
        ).commit()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_review_deposit, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * "Yes" deletes and leaves the screen the same way submit does. The dialog cannot be dismissed
     * by tapping outside it, so one of its two buttons must decide.
     */
    private fun showDeleteConfirmation() {
        val dialogBuilder = MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
        dialogBuilder.setTitle(getString(R.string.delete_confirmation_title))
        dialogBuilder.setMessage(getString(R.string.delete_confirmation_message))
        dialogBuilder.setCancelable(false)
        dialogBuilder.setPositiveButton("Yes") { _, _ ->
            viewModel.deleteBatch()
            navigateToHome()
            viewModel.refresh()
        }
        dialogBuilder.setNegativeButton("No") { dialog, _ ->
            dialog.dismiss()
            val button = button_delete_deposit
            // Guarded so a button that is no longer busy is left as it is.
            if (button.isProgressActive()) {
                button.hideProgress(R.string.delete_deposit)
                button.isClickable = true
            }
        }
        dialogBuilder.show()
    }

    /**
     * Accepts five hex groups of 8-4-4-4-12 characters, optionally wrapped in braces. Each brace
     * is optional on its own, so a string with only one brace also matches. Pattern.matches
     * requires the whole string to match.
     */
    private fun isUuidFormat(str: String): Boolean {
        val regex =
            "^(\\{{0,1}([0-9a-fA-F]){8}-([0-9a-fA-F]){4}-([0-9a-fA-F]){4}-([0-9a-fA-F]){4}-([0-9a-fA-F]){12}\\}{0,1})$"

        return Pattern.matches(regex, str)
    }

    companion object Factory {
        /**
         * The "Deposit" key written here is the one onActivityCreated reads back.
         */
        fun newInstance(deposit: Deposit): ReviewDepositFragment {
            val args = Bundle()
            args.putString("Deposit", deposit.toJson())
            val fragment = ReviewDepositFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * CLEAR_TOP removes any activities above an existing HomeActivity in the task. The host is
     * then finished, and if the fragment is already detached the finish is skipped.
     */
    private fun navigateToHome() {
        val intent = Intent(activity, HomeActivity::class.java).addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        )
        startActivityForResult(intent, 404)
        activity?.finish()
    }
}
