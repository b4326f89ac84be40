/*
 * Shows the review screen for one check, with its amount, statuses, creation time, linked customer
 * and front and back images, plus buttons to delete the check and to download its images. The
 * check comes in as JSON in the arguments and seeds a CheckViewModel scoped to the host activity.
 * The fragment then renders every state that ViewModel emits. Button clicks start a progress
 * spinner and call into the ViewModel. Each spinner is cleared either by the next state emission
 * or by the ValidationListener callbacks, which also show error dialogs. Some errors make the host
 * activity log the user out, when it implements ForcedLogoutListener.
 */
package com.example.bgulotta.rdareferenceapp.ui.check.events

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.rda.callback.ValidationListener
import com.example.bgulotta.rdareferenceapp.ui.ForcedLogoutListener
import com.example.bgulotta.rdareferenceapp.ui.check.Check
import com.example.bgulotta.rdareferenceapp.ui.check.CheckViewModel
import com.example.bgulotta.rdareferenceapp.ui.check.CheckViewModelFactory
import com.example.bgulotta.rdareferenceapp.ui.check.create.CheckDataFieldsFragment
import com.fnbimk.rdc.R
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.isProgressActive
import com.github.razir.progressbutton.showProgress
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import telvatra.eps.mobile.rdc.models.ValidationResult
import java.text.DateFormat
import java.text.NumberFormat

/**
 * Registered with the ViewModel as its ValidationListener, so errors from delete and image loads
 * come back through onValidationResult and onError.
 */
class ReviewCheckFragment : Fragment(), ValidationListener {
    /**
     * Assigned in onActivityCreated after the click listeners are attached; a click can only
     * happen once that method has finished, so the listeners see it set.
     */
    private lateinit var viewModel: CheckViewModel
    /**
     * Parsed from the arguments; it seeds the ViewModel factory and the child fragments, while the
     * screen fields come from the ViewModel state.
     */
    private lateinit var check: Check

    /**
     * The whole handler runs on the UI thread through doAsync and uiThread, because it touches
     * views and shows dialogs.
     */
    override fun onValidationResult(error: ValidationResult) {
        doAsync {
            uiThread {
                // The view may already be gone when the result arrives
                val deleteButton =
                    view?.findViewById<Button>(R.id.button_delete_check)
                val downloadCheckButton =
                    view?.findViewById<Button>(R.id.button_download_images)
                val fragmentActivity = activity
                // For code "Auth-5201" a non-cancelable dialog is shown and OK calls onComplete on
                // the host. If the host is not a ForcedLogoutListener nothing is shown, and any
                // running spinner is left as it is.
                if (error.code.equals("Auth-5201")) {
                    if (fragmentActivity == null || fragmentActivity !is ForcedLogoutListener) return@uiThread
                    MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                        .setCancelable(false)
                        .setMessage(error.message)
                        .setPositiveButton("OK") { dialog, _ ->
                            dialog.dismiss()
                            fragmentActivity.onComplete()
                        }.create()
                        .show()
                } else if (deleteButton?.isProgressActive() == true || downloadCheckButton?.isProgressActive() == true) {
                    // Restores the button labels; the download button goes back to the empty
                    // string resource, so it has no text.
                    deleteButton?.hideProgress(R.string.delete)
                    downloadCheckButton?.hideProgress(R.string.empty)
                    MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                        .setCancelable(false)
                        .setMessage(error.message)
                        .setPositiveButton("OK") { dialog, _ ->
                            dialog.dismiss()
                        }.create()
                        .show()
                }
            }
        }
    }

    /**
     * Unlike onValidationResult, this uses requireView, so it expects the fragment's view to still
     * exist when the UI-thread block runs.
     */
    override fun onError(errorMessage: String?) {
        doAsync {
            uiThread {
                val deleteButton =
                    requireView().findViewById<Button>(R.id.button_delete_check)
                val downloadCheckButton =
                    requireView().findViewById<Button>(R.id.button_download_images)

                // The spinners are cleared before choosing a dialog, so the forced-logout path
                // also stops them.
                if (deleteButton.isProgressActive() || downloadCheckButton.isProgressActive()) {
                    deleteButton.hideProgress(R.string.delete)
                    downloadCheckButton.hideProgress(R.string.empty)
                }
                val fragmentActivity = activity
                // Compared without regard to case. A null errorMessage never matches this string,
                // so it goes to the plain dialog.
                if (errorMessage.equals(
                        "Service is unavailable. Check your connection and try again.",
                        ignoreCase = true
                    )
                ) {
                    // Same rule as in onValidationResult: with no ForcedLogoutListener host, no
                    // dialog appears for this message.
                    if (fragmentActivity == null || fragmentActivity !is ForcedLogoutListener) return@uiThread
                    MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                        .setCancelable(false)
                        .setMessage(errorMessage)
                        .setPositiveButton("OK") { dialog, _ ->
                            dialog.dismiss()
                            fragmentActivity.onComplete()
                        }.create()
                        .show()
                } else {
                    MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                        .setCancelable(false)
                        .setMessage(errorMessage)
                        .setPositiveButton("OK") { dialog, _ ->
                            dialog.dismiss()
                        }.create()
                        .show()
                }
            }
        }
    }

    /**
     * All wiring is done here, after onCreateView has inflated the layout, because requireView
     * needs the view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The fragment must be built through newInstance. Without a "Check" string in the
        // arguments, the double-bang throws NullPointerException.
        val checkJson = arguments!!.getString("Check")!!
        check = Check.fromJson(checkJson)

        val deleteCheckButton =
            requireView().findViewById<Button>(R.id.button_delete_check)
        bindProgressButton(deleteCheckButton)

        val downloadCheckButton =
            requireView().findViewById<Button>(R.id.button_download_images)
        bindProgressButton(downloadCheckButton)

        // Shows a spinner with the deleting label, drawn in the button's current text color with a
        // 30 px radius, then asks the ViewModel to delete the check.
        requireView().findViewById<Button>(R.id.button_delete_check)
            .setOnClickListener { view ->
                requireView().findViewById<Button>(R.id.button_delete_check).showProgress {
                    buttonText = getString(R.string.deleting)
                    progressColor = (view as Button).currentTextColor
                    progressRadiusPx = 30
                }
                viewModel.deleteItem()
            }

        // No buttonText is set here, so only the spinner shows. The state observer also triggers
        // this listener through performClick.
        requireView().findViewById<Button>(R.id.button_download_images)
            .setOnClickListener { view ->
                requireView().findViewById<Button>(R.id.button_download_images)
                    .showProgress {
                        progressColor = (view as Button).currentTextColor
                        progressRadiusPx = 30
                    }
                viewModel.loadItemImages()
            }

        // The ViewModel is scoped to the host activity. If a CheckViewModel already exists there,
        // the factory is skipped and that instance, with its original check, is returned; this
        // fragment, maybe recreated, takes its callbacks.
        val hostActivity = activity!!
        val webService = getString(R.string.web_service)
        // The web_service string resource and this fragment, as listener, go into the factory
        // together with the parsed check.
        val factory = CheckViewModelFactory(webService, this, check)
        viewModel = ViewModelProvider(hostActivity, factory)
            .get(CheckViewModel::class.java)
        // Points callbacks at this instance even when an existing ViewModel is reused, so errors
        // reach the current fragment.
        viewModel.setCallback(this)

        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed. Each emission
        // re-renders the whole screen and must be non-null because of check!!.
        viewModel.state.observe(viewLifecycleOwner, Observer { check ->
            requireView().findViewById<Button>(R.id.button_delete_check)
                .hideProgress(R.string.delete)
            // Once images are read, the download spinner is cleared and the button disabled. While
            // they are unread, each emission starts another image load through the download
            // button.
            if (check!!.checkImagesRead) {
                requireView().findViewById<Button>(R.id.button_download_images)
                    .hideProgress(R.string.empty)
                requireView().findViewById<Button>(R.id.button_download_images)
                    .isEnabled = false
                check.checkFront?.let {
                    if (it.isNotEmpty()) {
                        // Images are Base64 strings without line wrapping; a null or empty string
                        // leaves that side's background and click handler untouched.
                        val imageBytes = Base64.decode(it, Base64.NO_WRAP)
                        requireView().findViewById<RelativeLayout>(R.id.front_image_layout).background = BitmapDrawable(
                            resources,
                            BitmapFactory.decodeByteArray(
                                imageBytes,
                                0,
                                imageBytes.size
                            )
                        )
                        // Tapping the front image sends isFront = true and the check from this
                        // emission to the host, if it implements CheckImageClickListener.
                        requireView().findViewById<RelativeLayout>(R.id.front_image_layout)
                            .setOnClickListener {
                                if (activity is CheckImageClickListener) (activity as CheckImageClickListener).onCheckImageClick(
                                    true,
                                    check)
                            }
                    }
                }

                // Mirrors the front image handling, passing isFront = false.
                check.checkBack?.let {
                    if (it.isNotEmpty()) {
                        val imageBytes = Base64.decode(it, Base64.NO_WRAP)
                        requireView().findViewById<RelativeLayout>(R.id.back_image_layout).background = BitmapDrawable(
                            resources,
                            BitmapFactory.decodeByteArray(
                                imageBytes,
                                0,
                                imageBytes.size
                            )
                        )
                        requireView().findViewById<RelativeLayout>(R.id.back_image_layout)
                            .setOnClickListener {
                                if (activity is CheckImageClickListener) (activity as CheckImageClickListener).onCheckImageClick(
                                    false,
                                    check)
                            }
                    }
                }
            } else {
                requireView().findViewById<Button>(R.id.button_download_images).performClick()
            }

            requireView().findViewById<TextView>(R.id.amount).text =
                NumberFormat.getCurrencyInstance().format(check.item.amount)
            requireView().findViewById<TextView>(R.id.status).text = check.item.status
            requireView().findViewById<TextView>(R.id.processingStatus).text =
                check.item.processingStatus
            requireView().findViewById<TextView>(R.id.tranRef).text =
                check.item.transactionReferenceNumber

            // Takes the date of the first event whose description is exactly "Created". With none,
            // the field is set to an empty string so stale text from an earlier emission does not
            // remain.
            val created = check.item.events.firstOrNull { it.description == "Created" }?.date

            if (created != null) requireView().findViewById<TextView>(R.id.created).text =
                DateFormat.getDateTimeInstance().format(created) else requireView().findViewById<TextView>(
                R.id.created).text = ""

            // A null customer hides the whole customer section. Null name parts become empty
            // strings, so firstName "Ann" with lastName null shows "Ann " with a trailing space.
            val customer = check.item.customer
            if (customer != null) {
                requireView().findViewById<RelativeLayout>(R.id.associate_customer_container).visibility =
                    View.VISIBLE
                requireView().findViewById<View>(R.id.selected_customer_layout)
                    .findViewById<TextView>(R.id.customer_name).text =
                    "${customer.firstName ?: ""} ${customer.lastName ?: ""}"
                requireView().findViewById<View>(R.id.selected_customer_layout)
                    .findViewById<TextView>(R.id.customer_home_banking_id).text =
                    customer.homeBankingId
            } else {
                requireView().findViewById<RelativeLayout>(R.id.associate_customer_container).visibility =
                    View.GONE
            }

            // The delete button is visible only when both the batch flag and the item flag are
            // true; otherwise it is removed from the layout.
            if (check.batch.isBatchStatus05 && check.item.isNotItemStatus05) {
                requireView().findViewById<Button>(R.id.button_delete_check).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<Button>(R.id.button_delete_check).visibility =
                    View.GONE
            }
        })

        // The child fragments get the check parsed from the arguments, not the one from the
        // ViewModel state. A recreated fragment gets its children back from the saved state.
        if (savedInstanceState == null) childFragmentManager.beginTransaction().apply {
            add(R.id.fragment_data_fields_container, CheckDataFieldsFragment.newInstance(check))
            add(R.id.fragment_events_container, EventsFragment.newInstance(check))
            commit()
        }
    }

    companion object {
        /**
         * Serializes the check to JSON under the "Check" key, which onActivityCreated reads back.
         */
        fun newInstance(check: Check) : ReviewCheckFragment {
            val bundle = Bundle()
            bundle.putString("Check", check.toJson())
            return ReviewCheckFragment().apply { arguments = bundle }
        }
    }

    /**
     * Only inflates the layout; no views are looked up here.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_review_check, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Implemented by the host activity to open a check image. isFront is true for the front image
     * and false for the back.
     */
    interface CheckImageClickListener {
        fun onCheckImageClick(isFront: Boolean, check: Check)
    }
}
