/*
 * Lets the user load the data fields of a Check and edit them in a list. newInstance puts the
 * Check into the arguments as JSON. onActivityCreated reads it back and gets a CheckViewModel for
 * the activity, passing this fragment to the factory as the ValidationListener. It also wires the
 * button so a tap shows progress and calls loadDataFields. The state observer fills the
 * RecyclerView once the fields are read. The error callbacks end the wait with a dialog. The
 * button's progress flag marks a pending load, and all three paths check it.
 */
package com.example.bgulotta.rdareferenceapp.ui.check.create

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.rda.callback.ValidationListener
import com.example.bgulotta.rdareferenceapp.ui.check.Check
import com.example.bgulotta.rdareferenceapp.ui.check.CheckViewModel
import com.example.bgulotta.rdareferenceapp.ui.check.CheckViewModelFactory
import com.fnbimk.rdc.R
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.isProgressActive
import com.github.razir.progressbutton.showProgress
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import telvatra.eps.mobile.rdc.models.DataField
import telvatra.eps.mobile.rdc.models.ValidationResult
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class CheckDataFieldsFragment : Fragment(), ValidationListener {

    companion object Factory {
        fun newInstance(check: Check): CheckDataFieldsFragment {
            val bundle = Bundle()
            // The key "Check" must match the one read in onActivityCreated, or the lookup there
            // returns null and the !! throws.
            bundle.putString("Check", check.toJson())
            val fragment = CheckDataFieldsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var viewModel: CheckViewModel
    private lateinit var dataFieldsAdapter: RecyclerView.Adapter<*>
    private lateinit var viewManager: RecyclerView.LayoutManager

    /**
     * Hides the button's progress and shows the validation message in a dialog that can only be
     * closed with OK.
     */
    override fun onValidationResult(error: ValidationResult) {
        // uiThread runs the block on the main thread, so the view and dialog are handled there
        // even when the callback arrives on another thread.
        doAsync {
            uiThread {
                // The dialog opens only while the button shows progress, that is, while a load
                // from this screen is pending. A second report for the same load finds progress
                // already hidden and is ignored.
                if (view!!.findViewById<Button>(R.id.button_download_data_fields).isProgressActive()) {
                    view!!.findViewById<Button>(R.id.button_download_data_fields).hideProgress(R.string.empty)
                    val alertDialog = MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                        .setCancelable(false)
                        .setMessage(error.message)
                        .setPositiveButton("OK") { dialog, _ ->
                            dialog.dismiss()
                        }
                        .create()
                    alertDialog.show()
                }
            }
        }

    }

    /**
     * Works the same way as onValidationResult, but shows the raw error string, which may be null.
     */
    override fun onError(error: String?) {
        doAsync {
            uiThread {
                if (view!!.findViewById<Button>(R.id.button_download_data_fields).isProgressActive()) {
                    view!!.findViewById<Button>(R.id.button_download_data_fields).hideProgress(R.string.empty)
                    val alertDialog = MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                        .setCancelable(false)
                        .setMessage(error)
                        .setPositiveButton("OK") { dialog, _ ->
                            dialog.dismiss()
                        }
                        .create()
                    alertDialog.show()
                }
            }
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val check: Check = Check.fromJson(arguments!!.getString("Check")!!)
        // The button has to be bound before showProgress and hideProgress are used on it.
        bindProgressButton(view!!.findViewById<Button>(R.id.button_download_data_fields))
        view!!.findViewById<Button>(R.id.button_download_data_fields).setOnClickListener {
            view!!.findViewById<Button>(R.id.button_download_data_fields).showProgress {
                progressRadiusPx = 30
                // The spinner takes the button's current text color.
                progressColor = (it as Button).currentTextColor
            }
            viewModel.loadDataFields()
        }
        viewManager = LinearLayoutManager(requireContext())
        // Because the ViewModel is scoped to the activity, it is shared with other fragments of
        // that activity. The factory gets the web service setting, this fragment as listener, and
        // the restored Check.
        viewModel = ViewModelProvider(
            activity!!,
            CheckViewModelFactory(getString(R.string.web_service), this, check)
        ).get(CheckViewModel::class.java)
        // When the settings ask for data entry, a simulated click starts the load by the same path
        // as a user tap.
        viewModel.settings.observe(viewLifecycleOwner, Observer {
            if (it!!.showDataEntry) {
                view!!.findViewById<Button>(R.id.button_download_data_fields).performClick()
            }
        })
        viewModel.state.observe(viewLifecycleOwner, Observer {

            // The list is filled only if this state arrives while a load started here is pending.
            // Otherwise the current list is kept, but progress is still hidden below.
            if (it!!.dataFieldsRead) {
                if (view!!.findViewById<Button>(R.id.button_download_data_fields)
                        .isProgressActive()
                ) {
                    // The adapter keeps the list it is given, so the rows show those DataField
                    // objects' text and value.
                    dataFieldsAdapter = DataFieldAdapter(viewModel, it.item.dataFields)
                    view!!.findViewById<RecyclerView>(R.id.data_field_entry_list).apply {
                        setHasFixedSize(true)
                        layoutManager = viewManager
                        adapter = dataFieldsAdapter
                    }
                }
                view!!.findViewById<Button>(R.id.button_download_data_fields).hideProgress(R.string.empty)
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_enter_data_fields, container, false)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    class DataFieldAdapter(
        private val viewModel: CheckViewModel,
        private val dataSource: List<DataField>
    ) :
        RecyclerView.Adapter<DataFieldAdapter.DataFieldViewHolder>() {

        override fun getItemCount() = dataSource.size

        /**
         * Each bind sets the label from the field's text and the input from its value. It then
         * attaches validation that links the input to the ViewModel and that DataField, which also
         * happens again when a row is recycled.
         */
        override fun onBindViewHolder(holder: DataFieldViewHolder, position: Int) {
            val dataField = dataSource[position]
            holder.view.findViewById<TextInputLayout>(R.id.dataFieldLayout).hint = dataField.text
            holder.view.findViewById<TextInputEditText>(R.id.data_field).setText(dataField.value)
            FieldValidator.attachValidation(
                holder.view.findViewById<TextInputEditText>(R.id.data_field),
                holder.view.findViewById<TextInputLayout>(R.id.dataFieldLayout),
                viewModel,
                dataField
            )
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): DataFieldViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.data_field_entry_item, parent, false)
            return DataFieldViewHolder(view)
        }

        /**
         * The holder keeps only the row's root view, so child views are looked up again on every
         * bind.
         */
        class DataFieldViewHolder(val view: View) : RecyclerView.ViewHolder(
            view
        )
    }

}
