/*
 * Loads help, about or privacy HTML into a web view from the merchant resources returned by
 * HomeViewModel, with the page chosen by a toggle group. It also shows a change-password button
 * when MobileRDC allows it. The fragment passes itself as the callback to HomeViewModelFactory and
 * implements ValidationListener. Validation results and error messages become non-cancelable
 * dialogs. For one specific error code and for the service-unavailable message, the dialog's OK
 * button calls the host activity's ForcedLogoutListener.onComplete; every other case only
 * dismisses the dialog.
 */
package com.example.bgulotta.rdareferenceapp.ui.home

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.rda.callback.ValidationListener
import com.example.bgulotta.rdareferenceapp.ui.ForcedLogoutListener
import com.example.bgulotta.rdareferenceapp.ui.MobileRDC
import com.example.bgulotta.rdareferenceapp.ui.authentication.password.ChangePasswordActivity
import com.fnbimk.rdc.R
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import telvatra.eps.mobile.rdc.models.GetMerchantResourcesResponse
import telvatra.eps.mobile.rdc.models.ValidationResult
import kotlinx.android.synthetic.main.fragment_settings.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * A simple [Fragment] subclass.
 * use the [SettingsFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class SettingsFragment : Fragment(), ValidationListener {
  /**
   * Set in onActivityCreated. It is scoped to this fragment through ViewModelProvider(this, ...),
   * so it survives configuration changes.
   */
  private lateinit var viewModel: HomeViewModel

  companion object {
    /**
     * Use this factory method to create a new instance of
     * this fragment.
     */
    fun newInstance() =
      SettingsFragment()
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_settings, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // The button becomes visible only when a password change is allowed. The scroll view is then
    // given new params with a BELOW rule, so it sits under settings_password_layout.
    if(MobileRDC.canChangePassword()){
      password_button.visibility = View.VISIBLE

      val layoutParams = RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT
      )
      layoutParams.addRule(RelativeLayout.BELOW, R.id.settings_password_layout)
      scrollView.layoutParams = layoutParams

    }

    // The listener is attached even when the button stays hidden. The false argument means the
    // screen opens for a voluntary change, not an expired password.
    password_button.setOnClickListener {
      //Go to Change Password
      launchChangePassword(false)
    }

    // The web_service string resource becomes the view model's webLink.
    val webService = getString(R.string.web_service)
    val factory =
      HomeViewModelFactory(
        webLink = webService,
        callback = this
      )

    viewModel = ViewModelProvider(this, factory).get(HomeViewModel::class.java)

    //Get web service
    viewModel.getMerchantResources().observe(viewLifecycleOwner, object : Observer<GetMerchantResourcesResponse?> {
      override fun onChanged(response: GetMerchantResourcesResponse?) {
        if (response != null) {
          //Setup Button Listener
          settings_group
            .addOnButtonCheckedListener(
              object :
                MaterialButtonToggleGroup.OnButtonCheckedListener {
                override fun onButtonChecked(
                  group: MaterialButtonToggleGroup,
                  checkedId: Int,
                  isChecked: Boolean
                ) {

                  // Unchecking events are ignored, so only the newly checked button loads content.
                  if (isChecked) {
                    //Determine resource content
                    val url = when (checkedId) {
                      R.id.settings_help -> response.helpText
                      R.id.settings_about -> {
                        val aboutText = response.aboutText

                        val buildVersion = getString(R.string.version)
                        aboutText?.replace("[VERSION_INFO]", buildVersion)
                      }
                      R.id.settings_privacy -> response.mobilePrivacyPolicy
                      else -> ""
                    }

                    //Update display
                    // The value is an HTML string, not an address. With a null base URL, relative
                    // links have nothing to resolve against.
                    resource_text.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null)
                  }
                }
              })

          //Set initial button
          settings_group.check(R.id.settings_about)
        }

      }
    })

  }

  //Launch Change Password Screen
  private fun launchChangePassword(expired: Boolean) {

    val intent = Intent(activity?.applicationContext, ChangePasswordActivity::class.java)
    intent.putExtra("Expired", expired)
    // Request code 403 goes with the result back to this fragment.
    startActivityForResult(intent, 403)


  }

  override fun onValidationResult(error: ValidationResult) {

    // Hops back to the main thread before building any dialog.
    doAsync {
      uiThread {
        val dialog: MaterialAlertDialogBuilder

        //Handle Forced Logout here.
        if (error.code == "Auth-5201") {
          // The activity is read once. If the fragment is detached or the host is not a
          // ForcedLogoutListener, the lambda returns and no dialog is shown.
          val hostActivity = activity
          if ((hostActivity != null) && (hostActivity is ForcedLogoutListener)) {
            dialog = MaterialAlertDialogBuilder(
              context,
              R.style.AlertDialogTheme
            ).setCancelable(false)
              .setMessage(error.message)
              .setPositiveButton("OK", ForcedLogoutOnAuthErrorClickListener(hostActivity))
          } else {
            return@uiThread
          }
        } else { //Handle all other completion errors here.
          dialog = MaterialAlertDialogBuilder(
            context,
            R.style.AlertDialogTheme
          ).setCancelable(false)
            .setMessage(error.message)
            .setPositiveButton("OK", DismissOnAuthErrorClickListener)
        }
        // Both branches produce a builder that is not cancelable, so the user must press OK.
        val asyncAlert = dialog.create()

        asyncAlert.show()
      }
    }
  }

  /**
   * Keeps the host activity that was checked earlier. The click dismisses the dialog and then
   * calls onComplete, which in HomeActivity logs out.
   */
  private class ForcedLogoutOnAuthErrorClickListener(private val activity: FragmentActivity?) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
      dialog.dismiss()
      (activity as ForcedLogoutListener).onComplete()
    }
  }

  /**
   * Only dismisses the dialog, leaving the user on this screen.
   */
  private object DismissOnAuthErrorClickListener :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
      dialog.dismiss()
    }
  }

  override fun onError(message: String?) {

    doAsync {
      uiThread {
        val dialog: Dialog
        // Compares the message with this exact text, ignoring case. A null message never matches,
        // so it falls through to a plain dialog with no text.
        if (message.equals("Service is unavailable. Check your connection and try again.", true)) {
          val hostActivity = activity
          if ((hostActivity != null) && (hostActivity is ForcedLogoutListener)) {
            dialog = MaterialAlertDialogBuilder(
              context,
              R.style.AlertDialogTheme
            ).setCancelable(false)
              .setMessage(message)
              .setPositiveButton("OK", ForcedLogoutOnErrorClickListener(hostActivity)).create()
          } else {
            return@uiThread
          }
        } else {
          dialog = MaterialAlertDialogBuilder(
            context,
            R.style.AlertDialogTheme
          ).setCancelable(false)
            .setMessage(message)
            .setPositiveButton("OK", DismissOnErrorClickListener).create()
        }
        dialog.show()
      }
    }

  }

  /**
   * Works like ForcedLogoutOnAuthErrorClickListener, but is used for the service-unavailable case.
   */
  private class ForcedLogoutOnErrorClickListener(private val activity: FragmentActivity?) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
      dialog.dismiss()
      (activity as ForcedLogoutListener).onComplete()
    }
  }

  /**
   * Closes a general error dialog without any further action.
   */
  private object DismissOnErrorClickListener :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
      dialog.dismiss()
    }
  }
}
