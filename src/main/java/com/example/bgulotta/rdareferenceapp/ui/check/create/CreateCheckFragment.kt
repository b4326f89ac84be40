/*
 * A screen for building one check deposit. It launches a capture activity for the front and back
 * images, takes a customer picked in another activity, and takes an amount and data fields, then
 * hands the deposit to an activity-scoped CheckViewModel. newInstance packs the Check as JSON into
 * the arguments. onActivityCreated restores it, builds the view model with this fragment as its
 * listener, and observes settings and state to drive the deposit button and customer panel.
 * Results from request codes 3 and 302 come back through onActivityResult and are pushed into the
 * view model. The two listener callbacks clear the button's progress and show dialogs.
 */
package com.example.bgulotta.rdareferenceapp.ui.check.create

import android.content.Intent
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
import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.example.bgulotta.rdareferenceapp.ui.ForcedLogoutListener
import com.example.bgulotta.rdareferenceapp.ui.check.Check
import com.example.bgulotta.rdareferenceapp.ui.check.CheckViewModel
import com.example.bgulotta.rdareferenceapp.ui.check.CheckViewModelFactory
import com.fnbimk.rdc.R
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.isProgressActive
import com.github.razir.progressbutton.showProgress
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.miteksystems.renbedex.misnapworkflow_UX2.RenbeDexWorkflowActivity_UX2
import app.rda.callback.ValidationListener
import org.json.JSONException
import org.json.JSONObject
import telvatra.eps.mobile.rdc.models.Customer
import telvatra.eps.mobile.rdc.models.ValidationResult
import java.math.BigDecimal
import java.util.Objects
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class CreateCheckFragment : Fragment(), ValidationListener {

    /**
     * Assigned in onActivityCreated; any read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: CheckViewModel
    /**
     * Shared by both image buttons, so a front and a back tap within clickIntervalMs also block
     * each other.
     */
    private var lastClickTime: Long = 0
    private val clickIntervalMs: Long = 1000

    /**
     * Exclusive upper bound for the deposit amount: the button is disabled at exactly 21474836.47
     * and enabled only strictly between zero and this value.
     */
    private val maxAmount = BigDecimal("21474836.47")

    companion object {
        // Stores the check under the "Check" key, which onActivityCreated reads with !!, so a
        // fragment built without this factory crashes there.
        fun newInstance(check: Check): CreateCheckFragment {
            val fragment = CreateCheckFragment()
            // Supply check input as an argument.
            val args = Bundle()
            args.putString("Check", check.toJson())
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Builds the capture job settings as a JSON string and starts the capture activity with
     * request code 3, whose result is handled in the image branch of onActivityResult. Only the
     * front capture gets the config.geo entry.
     */
    private fun launchRenbeDex(documentType: String) {
        // check last time clicked, 1 second apart to click again
        if (System.currentTimeMillis() - lastClickTime < clickIntervalMs)
            return
        // Stamped before the launch, so the interval runs even if building the intent fails.
        lastClickTime = System.currentTimeMillis()
        val jobSettings = JSONObject()

        try {
            jobSettings.put("RenbeDexDocumentType", documentType)
            if (documentType == "CheckFront")
                jobSettings.put("config.geo", 0)
            jobSettings.put("RenbeDexFocusMode", 3)
            jobSettings.put(
                "RenbeDexTrackGlare",
                "1"
            )
            val intent = Intent(context, RenbeDexWorkflowActivity_UX2::class.java)
            intent.putExtra("renbedex.miteksystems.com.JobSettings", jobSettings.toString())
            startActivityForResult(intent, 3)
        } catch (e: Exception) {
        }
    }

    /**
     * doAsync then uiThread moves the work onto the main thread, so this callback may be invoked
     * from any thread before it touches views or dialogs.
     */
    override fun onValidationResult(error: ValidationResult) {
        doAsync {
            uiThread {
                // For this code the dialog cannot be cancelled, and OK calls onComplete on the
                // host activity; if the host is not a ForcedLogoutListener, nothing is shown at
                // all.
                if (error.code == "Auth-5201") {
                    val mainActivity = activity
                    if (mainActivity !is ForcedLogoutListener)
                        return@uiThread

                    MaterialAlertDialogBuilder(
                        /* context = */ context,
                        /* themeResId = */ R.style.AlertDialogTheme
                    )
                        .setCancelable(false)
                        .setMessage(error.message)
                        .setPositiveButton("OK") { dialog, _ ->
                            dialog.dismiss()
                            mainActivity.onComplete()
                        }
                        .create()
                        .show()

                    return@uiThread
                }

                // A dialog appears only while the button shows progress, that is, while a deposit
                // started by the button is in flight; results arriving when idle are dropped
                // silently.
                if (view?.findViewById<Button>(R.id.action_button)?.isProgressActive() == true) {
                    view?.findViewById<Button>(R.id.action_button)
                        ?.hideProgress(R.string.deposit_check)
                    MaterialAlertDialogBuilder(
                        /* context = */ context,
                        /* themeResId = */ R.style.AlertDialogTheme
                    )
                        .setCancelable(false)
                        .setMessage(error.message)
                        .setPositiveButton("OK") { dialog, _ ->
                            dialog.dismiss()
                        }
                        .create()
                        .show()
                }
            }
        }
    }

    /**
     * Same flow as onValidationResult, but the forced-logout branch is chosen by the message text
     * rather than a code.
     */
    override fun onError(userFriendlyMessage: String?) {
        doAsync {
            uiThread {
                // Case-insensitive comparison; a null message compares unequal and falls through
                // to the progress check.
                if (userFriendlyMessage.equals(
                        "Service is unavailable. Check your connection and try again.",
                        true
                    )
                ) {
                    val mainActivity = activity
                    if (mainActivity !is ForcedLogoutListener)
                        return@uiThread

                    MaterialAlertDialogBuilder(
                        /* context = */ context,
                        /* themeResId = */ R.style.AlertDialogTheme
                    )
                        .setCancelable(false)
                        .setMessage(userFriendlyMessage)
                        .setPositiveButton("OK") { dialog, _ ->
                            dialog.dismiss()
                            mainActivity.onComplete()
                        }
                        .create()
                        .show()

                    return@uiThread
                }

                if (view?.findViewById<Button>(R.id.action_button)?.isProgressActive() == true) {
                    requireView().findViewById<Button>(R.id.action_button)
                        .hideProgress(R.string.deposit_check)
                    MaterialAlertDialogBuilder(
                        /* context = */ context,
                        /* themeResId = */ R.style.AlertDialogTheme
                    )
                        .setCancelable(false)
                        .setMessage(userFriendlyMessage)
                        .setPositiveButton("OK") { dialog, _ ->
                            dialog.dismiss()
                        }
                        .create()
                        .show()
                }
            }
        }
    }

    /**
     * Order matters: viewModel must be assigned before the observers, click listeners and currency
     * formatter below read it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Both !! throw if the fragment has no arguments or no "Check" entry.
        val originalCheck = Check.fromJson(arguments!!.getString("Check")!!)

        // use the activity scope ViewModelProvider.Factory that returns the viewModels
        val activity = activity!!
        // Because the ViewModel is activity-scoped, the factory only runs when no instance exists
        // yet; later fragments get the existing one, which is why setCallback follows.
        val factory = CheckViewModelFactory(getString(R.string.web_service), this, originalCheck)
        // The ViewModel is scoped to the activity, so it outlives this fragment's view, and this
        // fragment, maybe recreated, takes its callbacks.
        viewModel = ViewModelProvider(activity, factory).get(CheckViewModel::class.java)
        viewModel.setCallback(this)

        // Each settings emission with showDataEntry replaces the container's child with a fresh
        // CheckDataFieldsFragment built from the original check; otherwise the
        // customer-association area is hidden.
        viewModel.settings.observe(viewLifecycleOwner) { settings ->
            if (settings.showDataEntry) {
                val ft = childFragmentManager.beginTransaction()
                ft.replace(
                    R.id.fragment_data_fields_container,
                    CheckDataFieldsFragment.newInstance(originalCheck)
                )
                ft.commit()
            } else {
                val associateCustomerView =
                    requireView().findViewById<RelativeLayout>(R.id.associate_customer_container)
                associateCustomerView.visibility = View.GONE
            }
        }

        // bindProgressButton ties the progress drawable to this fragment's lifecycle. A click
        // swaps the label for a 30 px spinner coloured like the text, then calls addItem; the
        // spinner stays until hideProgress runs from the state observer or from a failure
        // callback.
        requireView().findViewById<Button>(R.id.action_button)
            .apply {
                this@CreateCheckFragment.bindProgressButton(this)
                setOnClickListener {
                    requireView().findViewById<Button>(R.id.action_button)
                        .apply {
                            showProgress {
                                buttonText = getString(R.string.depositing)
                                progressRadiusPx = 30
                                progressColor = requireView().findViewById<Button>(R.id.action_button).currentTextColor
                            }
                        }
                    viewModel.addItem()
                }
            }

        // When state.isNew is false, the deposit is treated as done and the progress is cleared.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            requireView().findViewById<Button>(R.id.action_button)
                .apply {
                    if (!state.isNew) {
                        hideProgress(R.string.deposit_check)
                    } else {
                        // Both images, an amount in range and valid data fields are needed to deposit
                        isEnabled =
                            if (state.checkFront.isNullOrEmpty() || state.checkBack.isNullOrEmpty() || state.item.amount <= BigDecimal.ZERO || state.item.amount >= maxAmount) {
                                false
                            } else {
                                state.item.dataFields
                                    .all {
                                        (!it.isRequired || !it.value.isNullOrEmpty())
                                                && (it.validation.isEmpty() || it.value.isNullOrEmpty() || Regex(
                                            it.validation
                                        ).matches(it.value))
                                    }
                            }
                    }
                }

            // With a customer, the associate button is hidden and the remove button and name/ID
            // panel are shown; without one, the reverse.
            val customer = state.item.customer
            if (customer != null) {
                requireView().findViewById<Button>(R.id.button_associate_customer)!!.visibility =
                    View.GONE
                requireView().findViewById<Button>(R.id.button_remove_customer)!!.visibility =
                    View.VISIBLE
                requireView().findViewById<View>(R.id.selected_customer_layout)!!.visibility =
                    View.VISIBLE
                // Missing first or last names become empty strings, so a customer with only a last
                // name shows a leading space.
                requireView().findViewById<View>(R.id.selected_customer_layout)!!
                    .findViewById<TextView>(R.id.customer_name)!!
                    .text = String.format(
                    "%s %s",
                    Objects.toString(customer.firstName, ""),
                    Objects.toString(customer.lastName, "")
                )
                requireView().findViewById<View>(R.id.selected_customer_layout)!!
                    .findViewById<TextView>(R.id.customer_home_banking_id)!!
                    .text = customer.homeBankingId
                // Removing passes null to selectCustomer; the panel switches back only when the
                // view model emits a new state.
                requireView().findViewById<Button>(R.id.button_remove_customer)!!.setOnClickListener {
                    viewModel.selectCustomer(null)
                }
            } else {
                requireView().findViewById<Button>(R.id.button_associate_customer)!!.visibility =
                    View.VISIBLE
                requireView().findViewById<Button>(R.id.button_remove_customer)!!.visibility =
                    View.GONE
                requireView().findViewById<View>(R.id.selected_customer_layout)!!.visibility =
                    View.GONE
                // Sends a copy of the original check, not the current state, with its third and
                // fourth constructor values set to null; the picked customer returns under request
                // code 302.
                requireView().findViewById<Button>(R.id.button_associate_customer)!!.setOnClickListener {
                    val intent = Intent(context, AssociateCustomerActivity::class.java)
                    intent.putExtra(
                        "Check",
                        originalCheck.copy(originalCheck.batch, originalCheck.item, null, null, originalCheck.checkImagesRead, originalCheck.dataFieldsRead, originalCheck.isNew).toJson()
                    )
                    startActivityForResult(intent, 302)
                }
            }
        }

        // Both image buttons go through launchRenbeDex and so share its one-second debounce.
        requireView().findViewById<Button>(R.id.button_front_image)!!.setOnClickListener {
            launchRenbeDex(("CheckFront"))
        }

        requireView().findViewById<Button>(R.id.button_back_image)!!.setOnClickListener {
            launchRenbeDex(("CheckBack"))
        }

        // Receives the view model so amount edits can reach it; it needs viewModel already
        // assigned.
        CurrencyInput.attachCurrencyFormatter(
            requireView().findViewById<TextInputEditText>(R.id.amount),
            requireView().findViewById<TextInputLayout>(R.id.amountLayout),
            viewModel
        )
    }

    /**
     * Request code 302 carries the picked customer as Gson JSON in the "Customer" extra; data!!
     * throws if the activity returns OK with no intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 302 && resultCode == Activity.RESULT_OK) {
            val customer =
                Gson()
                    .fromJson(data!!.getStringExtra("Customer"), Customer::class.java)
            viewModel.selectCustomer(customer)
        }

        // Only the two success result codes are handled; any other capture outcome leaves the
        // screen unchanged.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK && data != null) {
            val extras = data.extras!!
            val resultCodeString = extras.getString("com.miteksystems.renbedex.ResultCode")

            if (resultCodeString == "SuccessVideo" || resultCodeString == "SuccessStillCamera") {
                try {
                    // The "Document" value in the returned data picks the slot: exactly
                    // "CheckFront" fills the front, and any other value fills the back.
                    val returnedMibiData = JSONObject(
                        extras
                            .getString("com.miteksystems.renbedex.MIBI_DATA")
                    )
                    val pictureBytes =
                        data.getByteArrayExtra("com.miteksystems.renbedex.PICTURE")
                    // NO_WRAP keeps the Base64 text on one line; this string goes to the view
                    // model, while the same bytes are decoded into the preview bitmap.
                    val encodedString =
                        Base64.encodeToString(pictureBytes, Base64.NO_WRAP)
                    val drawable = BitmapDrawable(
                        this.resources, BitmapFactory.decodeByteArray(
                            pictureBytes, 0, pictureBytes!!.size
                        )
                    )
                    if ((returnedMibiData.getString("Document") == "CheckFront")) {
                        requireView().findViewById<RelativeLayout>(R.id.front_image_layout)!!
                            .background = drawable
                        // Text and icon are cleared so the captured image, set as the layout
                        // background, is not covered.
                        requireView().findViewById<Button>(R.id.button_front_image)!!.text = null
                        requireView().findViewById<MaterialButton>(R.id.button_front_image)!!.icon =
                            null
                        viewModel.setCheckFront(encodedString)
                    } else {
                        requireView().findViewById<RelativeLayout>(R.id.back_image_layout)!!
                            .background = drawable
                        requireView().findViewById<Button>(R.id.button_back_image)!!.text = null
                        requireView().findViewById<MaterialButton>(R.id.button_back_image)!!.icon =
                            null
                        viewModel.setCheckBack(encodedString)
                    }
                } catch (e: JSONException) {

                }
            }
        }
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_check, container, false)
    }

    /**
     * Only defers to super; the LiveData observers were registered with viewLifecycleOwner, so
     * they are removed when the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
