/*
 * Lets the user pick one question from each of three groups, answer each one, and submit the
 * answers. onActivityCreated reads the MFADetail that newInstance stored as JSON in the arguments
 * and gets an activity-scoped MfaViewModel. It then observes the view model's detail LiveData.
 * Each emission splits the questions into three groups and wires one spinner and one answer field
 * to each group. Selections and typed answers go into the view model, and every answer edit
 * recomputes whether submit is enabled. A click shows progress on the button and calls
 * submitAuthentication. The outcome returns through onValidationResult or onError, which act only
 * while that progress is showing.
 */
package com.example.bgulotta.rdareferenceapp.ui.authentication.mfa.collect

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.rda.callback.ValidationListener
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
import telvatra.eps.mobile.rdc.models.ValidationResult
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Collects answers to three questions, each chosen from its own group of the MFA questions, and
 * submits them through MfaViewModel. It also receives the submit outcome as the
 * ValidationListener.
 */
class MfaCollectFragment : Fragment(), ValidationListener {

    /**
     * Assigned in onActivityCreated; the spinner and text listeners that use it are attached only
     * from the detail observer registered after that assignment, so they never meet it
     * uninitialized.
     */
    private lateinit var viewModel: MfaViewModel
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.fragment_mfa_collect,
            container,
            false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The spinner lists only this group's question texts. A selection is mapped back to its
     * MFAQuestion by comparing text, so when two questions in the group share a text, the first
     * one is chosen.
     */
    private fun setupFirstQuestion(questions: List<MFAQuestion>) {
        val context = context!!

        val spinnerAdapter =
            ArrayAdapter<String>(
                context,
                R.layout.custom_multi_line_spinner_default,
                questions.map { it.question }
            )
        spinnerAdapter.setDropDownViewResource(R.layout.custom_multi_line_spinner_item)

        val question1Spinner = requireView().findViewById<AppCompatSpinner>(R.id.question_1)
        question1Spinner.adapter = spinnerAdapter
        question1Spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // first throws if nothing matches, which cannot happen here because the adapter
                // items are built from this same list.
                val question = questions.first { question ->
                    question.question == question1Spinner.selectedItem.toString()
                }

                viewModel.setFirstQuestion(question)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        val question1AnswerEditText = requireView().findViewById<TextInputEditText>(R.id.question_1_answer)
        question1AnswerEditText.addTextChangedListener(object : TextWatcher {
            // The answer is stored first and the button state is recomputed afterwards, so each
            // edit in any of the three fields is reflected by areAnswersComplete.
            override fun afterTextChanged(s: Editable?) {
                viewModel.setFirstAnswer(s.toString())
                val submitButton = requireView().findViewById<Button>(R.id.action_button)
                submitButton.isEnabled = viewModel.areAnswersComplete()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Same wiring as the first question, bound to question_2 and to the view model's
     * second-question setters.
     */
    private fun setupSecondQuestion(questions: List<MFAQuestion>) {
        val context = context!!

        val question2Spinner = requireView().findViewById<AppCompatSpinner>(R.id.question_2)
        val spinnerAdapter =
            ArrayAdapter<String>(
                context,
                R.layout.custom_multi_line_spinner_default,
                questions.map { it.question }
            )
        spinnerAdapter.setDropDownViewResource(R.layout.custom_multi_line_spinner_item)
        question2Spinner.adapter = spinnerAdapter

        question2Spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val question = questions.first { question ->
                    question.question == question2Spinner.selectedItem.toString()
                }

                viewModel.setSecondQuestion(question)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        val question2AnswerEditText = requireView().findViewById<TextInputEditText>(R.id.question_2_answer)
        question2AnswerEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                viewModel.setSecondAnswer(s.toString())
                val submitButton = requireView().findViewById<Button>(R.id.action_button)
                submitButton.isEnabled = viewModel.areAnswersComplete()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Same wiring as the first question, bound to question_3 and to the view model's
     * third-question setters.
     */
    private fun setupThirdQuestion(questions: List<MFAQuestion>) {
        val context = context!!

        val question3Spinner = requireView().findViewById<AppCompatSpinner>(R.id.question_3)
        val spinnerAdapter =
            ArrayAdapter<String>(
                context,
                R.layout.custom_multi_line_spinner_default,
                questions.map { it.question }
            )
        spinnerAdapter.setDropDownViewResource(R.layout.custom_multi_line_spinner_item)
        question3Spinner.adapter = spinnerAdapter
        question3Spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val question = questions.first { question ->
                    question.question == question3Spinner.selectedItem.toString()
                }

                viewModel.setThirdQuestion(question)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        val question3AnswerEditText = requireView().findViewById<TextInputEditText>(R.id.question_3_answer)
        question3AnswerEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                viewModel.setThirdAnswer(s.toString())
                val submitButton = requireView().findViewById<Button>(R.id.action_button)
                submitButton.isEnabled = viewModel.areAnswersComplete()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Gets the result of submitAuthentication; doAsync followed by uiThread posts the UI work to
     * the main thread, so the caller may be on any thread.
     */
    override fun onValidationResult(error: ValidationResult) {
        doAsync {
            uiThread {
                val submitButton = requireView().findViewById<Button>(R.id.action_button)
                // Progress is shown only by the submit click and is hidden here or in onError, so
                // a result that arrives with no submit pending shows no dialog.
                if (submitButton.isProgressActive()) {
                    submitButton.hideProgress(R.string.submit)
                    // Not cancelable, so the dialog closes only through its OK button, whose
                    // listener just dismisses it; the button label is restored to the submit text
                    // before the dialog appears.
                    val validationDialog = MaterialAlertDialogBuilder(requireContext(), R.style.AlertDialogTheme)
                        .setCancelable(false)
                        .setMessage(error.message)
                        .setPositiveButton("OK", ValidationDialogDismissListener)
                        .create()
                    validationDialog.show()
                }
            }
        }
    }

    /**
     * Same flow as onValidationResult, for a failure reported as plain text; the message may be
     * null.
     */
    override fun onError(message: String?) {
        doAsync {
            uiThread {
                val submitButton = requireView().findViewById<Button>(R.id.action_button)
                if (submitButton.isProgressActive()) {
                    submitButton.hideProgress(R.string.submit)
                    val errorDialog = MaterialAlertDialogBuilder(requireContext(), R.style.AlertDialogTheme)
                        .setCancelable(false)
                        .setMessage(message)
                        .setPositiveButton("OK", MessageDialogDismissListener)
                        .create()
                    errorDialog.show()
                }
            }
        }
    }

    /**
     * Relies on the view from onCreateView through requireView, and on an "MFA" argument as
     * written by newInstance; without that argument the !! throws.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val context = context!!

        val question1Spinner = requireView().findViewById<AppCompatSpinner>(R.id.question_1)
        question1Spinner.background = ContextCompat.getDrawable(context, R.drawable.abc_edit_text_material)

        val question2Spinner = requireView().findViewById<AppCompatSpinner>(R.id.question_2)
        question2Spinner.background = ContextCompat.getDrawable(context, R.drawable.abc_edit_text_material)

        val question3Spinner = requireView().findViewById<AppCompatSpinner>(R.id.question_3)
        question3Spinner.background = ContextCompat.getDrawable(context, R.drawable.abc_edit_text_material)

        val gson = Gson()
        val mfaDetailJson = arguments!!.getString("MFA")!!
        val mfaDetail = gson.fromJson(mfaDetailJson, MFADetail::class.java)

        val activity = activity!!

        // Scoped to the activity, so the view model outlives this fragment's view. The factory
        // runs only when the activity holds no MfaViewModel yet; otherwise the existing instance,
        // with its original detail and listener, is returned.
        viewModel = ViewModelProvider(
            activity,
            MfaViewModelFactory(
                getString(R.string.web_service),
                mfaDetail,
                this
            )
        ).get(MfaViewModel::class.java)

        val mfaDetailObserver = Observer<MFADetail> { detail ->
            val questions = detail!!.questions
            // At least three questions are needed: with one or two, size / 3 is 0, and chunked
            // rejects a size below 1.
            if (!questions.isNullOrEmpty()) {
                // The questions are split into three equal groups, one per spinner
                val questionGroups = questions.chunked(questions.size / 3)
                setupFirstQuestion(questionGroups[0])
                setupSecondQuestion(questionGroups[1])
                setupThirdQuestion(questionGroups[2])
            }
        }
        // Each emitted detail rebuilds all three spinners and re-registers the answer watchers,
        // while this fragment's view lives.
        viewModel.detailLiveData.observe(viewLifecycleOwner, mfaDetailObserver)

        val actionButton = requireView().findViewById<Button>(R.id.action_button)
        // Bound before any click can happen, so the progress drawable from showProgress is tied to
        // this fragment's lifecycle.
        bindProgressButton(actionButton)

        requireView().findViewById<Button>(R.id.action_button)
            .setOnClickListener { view ->
                val actionButton = requireView().findViewById<Button>(R.id.action_button)
                // Replaces the label with a 30 px indicator in the button's current text colour
                // and a submitting message; the callbacks check this active state before showing a
                // dialog.
                actionButton.showProgress {
                    progressColor = (view as Button).currentTextColor
                    progressRadiusPx = 30
                    buttonText = getString(R.string.submitting_question_and_answers)
                }
                viewModel.submitAuthentication()
            }
    }

    companion object Factory {
        /**
         * The JSON string stored under "MFA" travels in the arguments Bundle, so it survives
         * fragment recreation and is parsed back with Gson in onActivityCreated.
         */
        fun newInstance(mfa: MFADetail) = MfaCollectFragment().apply {
            val mfaDetailJson = Gson().toJson(mfa)
            arguments = Bundle().apply { putString("MFA", mfaDetailJson) }
        }
    }
}
