/*
 * Builds the screen for creating a deposit from a Deposit passed in as JSON, with newInstance
 * packing it into the fragment's arguments and onActivityCreated unpacking it. onActivityCreated
 * gets an activity-scoped DepositViewModel, registers this fragment as its callback, and observes
 * the view model's locations, settings and deposit to fill the location picker, show or hide the
 * batch number field, and enable the create button. Typed location names and batch numbers flow
 * back into the view model. Tapping the button puts it into a progress state and calls
 * createBatch. Failures come back through onValidationResult and onError, which clear that
 * progress and show dialogs, and some failures hand control to the host activity through
 * ForcedLogoutListener.onComplete.
 */
package com.example.bgulotta.rdareferenceapp.ui.deposit.d

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.example.bgulotta.rdareferenceapp.ui.ForcedLogoutListener
import com.example.bgulotta.rdareferenceapp.ui.deposit.Deposit
import com.example.bgulotta.rdareferenceapp.ui.deposit.DepositViewModel
import com.example.bgulotta.rdareferenceapp.ui.deposit.DepositViewModelFactory
import com.fnbimk.rdc.R
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.isProgressActive
import com.github.razir.progressbutton.showProgress
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import telvatra.eps.mobile.rdc.models.ValidationResult
import kotlinx.android.synthetic.main.fragment_create_deposit.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import app.rda.callback.ValidationListener

class CreateDepositFragment : Fragment(), ValidationListener {
  private lateinit var viewModel: DepositViewModel
  private lateinit var deposit: Deposit

  companion object {
    /**
     * The deposit is stored as JSON under the "Deposit" key, and onActivityCreated reads that key
     * with non-null assertions, so a fragment created without this factory throws there.
     */
    fun newInstance(deposit: Deposit): CreateDepositFragment {
      val bundle = Bundle()
      bundle.putString("Deposit", deposit.toJson())
      val createDepositFragment = CreateDepositFragment()
      createDepositFragment.arguments = bundle
      return createDepositFragment
    }
  }

  /**
   * Only the one code matched below takes the forced-logout path. Any other code gets a plain
   * dialog whose OK only dismisses it. Both dialogs are non-cancelable, so OK is the only way to
   * close them.
   */
  override fun onValidationResult(error: ValidationResult) {
    // The dialogs are built inside uiThread, so they run on the main thread whatever thread the
    // listener was called from.
    doAsync {
      uiThread {
        if(error.code ==("Auth-5201") ) {
          activity?.let { currentActivity ->
            // Only an activity that can force a logout gets this dialog
            if (currentActivity is ForcedLogoutListener) {
              val alertDialog =
                MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                      .setPositiveButton("OK") { dialogInterface: DialogInterface, i: Int ->

                        dialogInterface.dismiss()
                        currentActivity.onComplete()
                      }
                      .setMessage(error.message)
                      .setCancelable(false)
                      .create()
              alertDialog.show()
            }
          }
        }
        else{
          // The error is only reported while a deposit is being created
          if (action_button != null && action_button.isProgressActive()) {
            action_button?.hideProgress(R.string.create_deposit)
            val alertDialog =
              MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                    .setPositiveButton("OK") { dialogInterface: DialogInterface, i: Int ->
                      dialogInterface.dismiss()
                    }
                    .setMessage(error.message)
                    .setCancelable(false)
                    .create()
            alertDialog.show()
          }
        }
      }
    }
  }

  /**
   * The progress is cleared before either branch. String?.equals with ignoreCase returns false for
   * a null message, so a null goes to the plain dialog.
   */
  override fun onError(message: String?) {
    doAsync {
      uiThread {
        if (action_button?.isProgressActive() == true) {
          action_button?.hideProgress(R.string.create_deposit)
        }

        if(message.equals("Service is unavailable. Check your connection and try again.",ignoreCase = true) ) {
          activity?.let { currentActivity ->
            if (currentActivity is ForcedLogoutListener) {
              val alertDialog =
                MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                      .setPositiveButton("OK") { dialogInterface: DialogInterface, i: Int ->

                        dialogInterface.dismiss()
                        currentActivity.onComplete()
                      }
                      .setMessage(message)
                      .setCancelable(false)
                      .create()
              alertDialog.show()
            }
          }
        }
        // Once the host has finished, there is no screen left to show a dialog on.
        else if (context != null) {
          val alertDialog =
            MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                  .setPositiveButton("OK") { dialogInterface: DialogInterface, i: Int ->
                    dialogInterface.dismiss()
                  }
                  .setMessage(message)
                  .setCancelable(false)
                  .create()
          alertDialog.show()
        }
      }
    }
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // The locations field spins as a progress button until the first locations list arrives, and
    // the locations observer then stops it.
    bindProgressButton(locations_loading)
    locations_loading
      .showProgress {
        this.progressRadiusPx = 30
        this.progressColor = (locations_loading.getCurrentTextColor())
      }
    deposit = Deposit.fromJson(arguments!!.getString("Deposit")!!)
    // The view model is scoped to the activity, so an existing instance is returned and these
    // factory arguments only matter on first creation; this fragment, maybe recreated, takes its
    // callbacks.
    viewModel = ViewModelProvider(
      activity!!,
      DepositViewModelFactory(
        getString(R.string.web_service),
        this,
        deposit
      )
    ).get(DepositViewModel::class.java)
    viewModel.setCallback(this)
    // The adapter lists names in the order the view model supplies them. Both the list and every
    // name are asserted non-null.
    viewModel.locations.observe(viewLifecycleOwner, Observer { locations ->
      val allLocations: MutableList<String> = mutableListOf()
      locations!!.forEach {
        allLocations.add(it.name!!)
      }
      val listAdapter =
        ArrayAdapter<String>(requireContext(), R.layout.custom_simple_spinner_item, allLocations.toList())
      location.setAdapter(listAdapter)
      location.addTextChangedListener(object:TextWatcher{
        override fun afterTextChanged(p0: Editable?) {

        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
         // The match is exact and case-sensitive, and the first location wins when names repeat.
         // For example, typing only part of a name sets no location, so the view model keeps its
         // previous one.
         var matchingLocation= locations.firstOrNull{ l-> l.name==p0.toString() }
          matchingLocation?.let {
            viewModel.setLocation(it)
          }
        }

      })
      location.onItemSelectedListener=object: AdapterView.OnItemSelectedListener{
        override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {

        }

        override fun onNothingSelected(p0: AdapterView<*>?) {

        }

      }
      // The progress is replaced with empty text and the field is disabled once the locations have
      // loaded.
      locations_loading.hideProgress(R.string.empty)
      locations_loading.isEnabled=false
    })
    // INVISIBLE hides the batch field but keeps its space in the layout, so the views around it
    // don't shift when the setting changes.
    viewModel.settings.observe(viewLifecycleOwner, Observer { settings ->
      batch_number_layout.visibility =
        if (settings!!.showCustomBatchId) View.VISIBLE else View.INVISIBLE
      batch_number_layout.helperText =
        getString(R.string.required)
    })
    bindProgressButton(action_button)
    // The progress shown here is cleared when the deposit observer sees a deposit that is no
    // longer new, or when onError or onValidationResult reports a failure.
    action_button
      .setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View?) {
          action_button
            .showProgress {
              buttonText = getString(R.string.creating_deposit)
              progressRadiusPx = 30
              progressColor = ((view as Button).currentTextColor)
            }
          viewModel.createBatch()
        }
      })
    // The button is enabled only while the batch number is non-null and non-empty. For example,
    // clearing the batch field disables it again.
    viewModel.deposit.observe(viewLifecycleOwner, Observer {
      // While the deposit is still new, the button keeps whatever progress state it has.
      if (!it!!.isNew) {
        action_button.hideProgress(R.string.create_deposit)
      }
      // A custom batch id is only required while its field is shown
      action_button.isEnabled =
        !it.batch.batchNumber.isNullOrEmpty() && (if (batch_number_layout.visibility == View.VISIBLE
        ) !it.batch.batchNumber.isNullOrEmpty() else true)
    })
    batch_number.addTextChangedListener(object :
      TextWatcher {
      override fun afterTextChanged(p0: Editable?) {

      }

      override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
      }

      override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        // The whole current text is sent on every change, so the view model always holds the
        // latest batch number, which the deposit observer above then checks.
        viewModel.setBatchNumber(p0.toString())
      }

    })
  }


  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {

    // The layout is not attached to the container here because the fragment manager adds the
    // returned view itself.
    return inflater.inflate(R.layout.fragment_create_deposit, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()

  }
}
