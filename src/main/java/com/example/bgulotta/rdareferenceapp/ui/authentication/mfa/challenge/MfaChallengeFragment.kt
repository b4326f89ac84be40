/*
 * Shows a two-question MFA challenge and submits the answers through a view model shared with the
 * host activity. newInstance stores an MFADetail as JSON in the arguments, and onActivityCreated
 * reads it back, builds the view model with this fragment as its validation listener, and observes
 * detail updates. When an update carries questions, the first two are shown, and each answer field
 * copies its text into the view model and sets whether the submit button is enabled. Tapping
 * submit puts the button into a progress state, which later detail updates, validation results or
 * errors clear before showing a dialog.
 */
package com.example.bgulotta.rdareferenceapp.ui.authentication.mfa.challenge

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.rda.callback.ValidationListener
import app.view.ids.ViewIds
import com.example.bgulotta.rdareferenceapp.ui.authentication.mfa.MfaViewModel
import com.example.bgulotta.rdareferenceapp.ui.authentication.mfa.MfaViewModelFactory
import com.fnbimk.rdc.R
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.isProgressActive
import com.github.razir.progressbutton.showProgress
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import telvatra.eps.mobile.rdc.models.MFADetail
import telvatra.eps.mobile.rdc.models.MFAQuestion
import telvatra.eps.mobile.rdc.models.MFAStatus
import telvatra.eps.mobile.rdc.models.ValidationResult
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Passed to MfaViewModelFactory as the ValidationListener, so validation failures and errors reach
 * onValidationResult and onError.
 */
class MfaChallengeFragment : Fragment(), ValidationListener {

    /**
     * Assigned in onActivityCreated, and the watchers, observer and click handler all read it, so
     * none of them may run before that.
     */
    private lateinit var viewModel: MfaViewModel

    /**
     * Records the question in the view model, shows its text, and attaches a watcher that copies
     * each edit of the answer field into the view model.
     */
    private fun showFirstQuestion(question: MFAQuestion) {
        viewModel.setFirstQuestion(question)
        val questionText = requireView().findViewById<TextView>(ViewIds.question_1)
        questionText.text = question.question
        val textField = requireView().findViewById<TextInputEditText>(ViewIds.question_1_answer)
        textField.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(text: Editable?) {
                viewModel.setFirstAnswer("$text")
                // The enabled state is recomputed from the view model after every edit, so it
                // reflects both answers rather than only this field.
                requireView().findViewById<Button>(ViewIds.action_button).isEnabled = viewModel.areAnswersComplete()
            }

        })
    }

    /**
     * Same flow as showFirstQuestion, for the second question and answer views.
     */
    private fun showSecondQuestion(question: MFAQuestion) {
        viewModel.setSecondQuestion(question)
        val questionText = requireView().findViewById<TextView>(ViewIds.question_2)
        questionText.text = question.question
        val textField = requireView().findViewById<TextInputEditText>(ViewIds.question_2_answer)
        textField.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(text: Editable?) {
                viewModel.setSecondAnswer("$text")
                requireView().findViewById<Button>(ViewIds.action_button).isEnabled = viewModel.areAnswersComplete()
            }

        })
    }

    override fun onValidationResult(error: ValidationResult) {
        // doAsync followed by uiThread posts the view work to the main thread, so this callback
        // may be invoked from any thread.
        doAsync {
            uiThread {
                // Acts only while a submission is pending; if the button shows no progress, the
                // result is ignored.
                if (requireView().findViewById<Button>(ViewIds.action_button).isProgressActive()) {
                    // Restores the submit label before the dialog appears, so the user can correct
                    // the answers and tap again.
                    requireView().findViewById<Button>(ViewIds.action_button).hideProgress(R.string.submit)
                    val errorDialog = MaterialAlertDialogBuilder(requireContext(), R.style.AlertDialogTheme)
                        .setCancelable(false)
                        .setMessage(error.message)
                        .setPositiveButton("OK") { dialog, _ ->
                            dialog.dismiss()
                        }
                        .create()
                    errorDialog.show()
                }
            }
        }
    }

    /**
     * Same flow as onValidationResult, but the dialog shows the given message text.
     */
    override fun onError(message: String?) {
        doAsync {
            uiThread {
                if (requireView().findViewById<Button>(ViewIds.action_button).isProgressActive()) {
                    requireView().findViewById<Button>(ViewIds.action_button).hideProgress(R.string.submit)
                    val errorDialog = MaterialAlertDialogBuilder(requireContext(), R.style.AlertDialogTheme)
                            .setCancelable(false)
                            .setMessage(message)
                            .setPositiveButton("OK") { dialog, _ ->
                                dialog.dismiss()
                            }
                            .create()
                        errorDialog.show()
                }
            }
        }
    }

    /**
     * Unlike the listener callbacks, this neither checks nor clears the button's progress, so
     * callers must do that themselves, as the detail observer does.
     */
    fun showInvalidAnswersDialog() {
        doAsync {
            uiThread {
                val errorDialog = MaterialAlertDialogBuilder(requireContext(), R.style.AlertDialogTheme)
                    .setCancelable(false)
                    .setMessage(getString(R.string.invalid_answers_message))
                    .setPositiveButton("OK") { dialog, _ ->
                        dialog.dismiss()
                    }
                    .create()
                errorDialog.show()
            }
        }
    }

    companion object Factory {

        /**
         * The detail is carried as a JSON string under the key "MFA", which onActivityCreated
         * reads back with the same key.
         */
        fun newInstance(mfa: MFADetail): MfaChallengeFragment {
            val fragment = MfaChallengeFragment()
            val gson = Gson()
            val args = Bundle()
            val json = gson.toJson(mfa)
            args.putString("MFA", json)
            fragment.arguments = args
            return fragment
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val gson = Gson()
        // Both the arguments and the "MFA" string are force-unwrapped, so this throws unless the
        // fragment was built by newInstance.
        val mfaDetail = gson.fromJson(arguments!!.getString("MFA")!!, MFADetail::class.java)
        val context = activity!!
        val baseUrl = getString(R.string.web_service)
        val factory = MfaViewModelFactory(baseUrl,mfaDetail, this)
        // Scoping the provider to the activity lets the view model outlive this fragment; the
        // factory is used only when no instance exists yet.
        viewModel = ViewModelProvider(context, factory).get(MfaViewModel::class.java)
        // Observing with the view's lifecycle keeps this observer active while the fragment's view
        // lives, not for the activity's lifetime.
        viewModel.getDetailLiveData().observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            // A pending submission followed by a non-Blocked detail means the answers were
            // rejected: progress is cleared, the dialog is shown and the questions are not
            // redrawn. If the status is Blocked, the code falls through with the progress still
            // showing.
            if (requireView().findViewById<Button>(ViewIds.action_button).isProgressActive()) if (it!!.status != MFAStatus.Blocked) {
                requireView().findViewById<Button>(ViewIds.action_button).hideProgress(R.string.submit)
                showInvalidAnswersDialog()
                return@Observer
            }
            // Indexes 0 and 1 are read directly, so any non-empty question list must hold at least
            // two questions.
            if (!it!!.questions.isNullOrEmpty()) {
                showFirstQuestion(it.questions[0])
                showSecondQuestion(it.questions[1])
            }
        })
        val button = requireView().findViewById<Button>(ViewIds.action_button)
        // Registers the button with the progress-button library, which has to happen before the
        // click handler calls showProgress.
        bindProgressButton(button)
        requireView().findViewById<Button>(ViewIds.action_button).setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                requireView().findViewById<Button>(ViewIds.action_button).showProgress {
                    buttonText = getString(R.string.submitting_answers)
                    progressRadiusPx = 30
                    // The spinner takes the button's current text colour, so it matches the label
                    // it replaces.
                    progressColor = (p0 as Button).currentTextColor
                }
                // The outcome arrives later, through the detail LiveData or the listener
                // callbacks, and each of these clears the progress state.
                viewModel.submitAuthentication()
            }
        })
    }

    //region View handling
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing false for attachToRoot leaves attaching the view to the fragment manager.
        return inflater.inflate(R.layout.fragment_mfa_challenge, container, false)
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
    //endregion
}
