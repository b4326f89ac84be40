/*
 * Lets the user search customers by account number, name or customer number and hands the chosen
 * one back to the launching screen as JSON. onCreate reads a "Check" JSON extra, builds a
 * CheckViewModel through its factory and observes its customers list, rebuilding the adapter on
 * every new list. Searches start from pull-to-refresh or the keyboard's send action, and both go
 * through onRefresh, which turns the spinner on. The list observer, onError and onValidationResult
 * turn it off. The searchType field is written by the toggle-group listener and read by onRefresh,
 * so the selected button decides how the next query is run.
 */
package com.example.bgulotta.rdareferenceapp.ui.check.create

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.rda.callback.ValidationListener
import app.view.ids.ViewIds
import com.example.bgulotta.rdareferenceapp.ui.check.Check
import com.example.bgulotta.rdareferenceapp.ui.check.CheckViewModel
import com.example.bgulotta.rdareferenceapp.ui.check.CheckViewModelFactory
import com.fnbimk.rdc.R
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import telvatra.eps.mobile.rdc.models.Customer
import telvatra.eps.mobile.rdc.models.ValidationResult
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.Objects

class AssociateCustomerActivity : AppCompatActivity(), SwipeRefreshLayout.OnRefreshListener, ValidationListener {
    private lateinit var viewModel: CheckViewModel
    private lateinit var customersAdapter: RecyclerView.Adapter<*>
    private lateinit var viewManager: RecyclerView.LayoutManager
    /**
     * The starting value is AccountNumber, but onCreate then checks the name button, and the
     * toggle listener switches this to CustomerName before any search can run.
     */
    private var searchType = CheckViewModel.SearchType.AccountNumber

    /**
     * The background block only hops back to the UI thread, so this can be called from any thread.
     * The dialog appears only while the spinner is still on, meaning a search is in flight. If the
     * spinner is already off, the result is silently dropped.
     */
    override fun onValidationResult(error: ValidationResult) {
        doAsync {
            uiThread {
                if (findViewById<SwipeRefreshLayout>(ViewIds.swipe_container).isRefreshing) {
                    findViewById<SwipeRefreshLayout>(ViewIds.swipe_container).isRefreshing = false
                    val builder = MaterialAlertDialogBuilder(this@AssociateCustomerActivity, R.style.AlertDialogTheme)
                        .setCancelable(false)
                        .setMessage(error.message)
                        .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
                    val dialog = builder.create()
                    dialog.show()
                }
            }
        }
    }

    /**
     * Same flow as onValidationResult, with an added check that the swipe container exists before
     * touching it. With no search running, nothing is shown.
     */
    override fun onError(message: String) {
        doAsync {
            uiThread {
                if (findViewById<SwipeRefreshLayout>(ViewIds.swipe_container) != null) {
                    if (findViewById<SwipeRefreshLayout>(ViewIds.swipe_container).isRefreshing) {
                        findViewById<SwipeRefreshLayout>(ViewIds.swipe_container).isRefreshing = false
                        val builder = MaterialAlertDialogBuilder(this@AssociateCustomerActivity, R.style.AlertDialogTheme)
                            .setCancelable(false)
                            .setMessage(message)
                            .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
                        val dialog = builder.create()
                        dialog.show()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps this screen's customer data out of screenshots and the recent-apps
        // preview.
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        setContentView(R.layout.activity_associate_customer)

        // Clearing the title and showing only the custom header layout makes the header TextView
        // the sole visible title, with the up arrow kept.
        title = null
        supportActionBar!!.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setCustomView(R.layout.header)
        val view = supportActionBar!!.customView
        val header = view.findViewById<TextView>(ViewIds.headerText)
        header.text = getString(R.string.associate_customer)
        // The "!!" throws if the caller did not pass the "Check" extra, so every launcher must
        // supply it as JSON that Check.fromJson accepts.
        val checkString = intent.getStringExtra("Check")!!
        val check = Check.fromJson(checkString)

        viewManager = LinearLayoutManager(this)
        val url = getString(R.string.web_service)
        val factory = CheckViewModelFactory(url, this, check)
        // ViewModelProvider keeps the same CheckViewModel across configuration changes, so the
        // factory is only used the first time.
        viewModel = ViewModelProvider(this, factory).get(CheckViewModel::class.java)

        // Each emitted list replaces the adapter wholesale. An empty list shows the no-results
        // panel, but this observer never hides it; onRefresh does that.
        viewModel.customers.observe(this, Observer<List<Customer>> { customers ->
            if (customers.isEmpty()) {
                findViewById<LinearLayout>(ViewIds.no_results_found).visibility = LinearLayout.VISIBLE
            }

            findViewById<SwipeRefreshLayout>(ViewIds.swipe_container).isRefreshing = false
            // A tapped customer is serialised with Gson under the "Customer" key and returned with
            // RESULT_OK. Leaving by back instead gives the caller the default canceled result.
            customersAdapter = Adapter(customers)
            (customersAdapter as Adapter).itemClickListener = { customer ->
                val intent = Intent()
                intent.putExtra("Customer", Gson().toJson(customer))
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            findViewById<RecyclerView>(ViewIds.search_list_view).apply {
                setHasFixedSize(true)
                layoutManager = viewManager
                adapter = customersAdapter
            }
        })

        // Only the newly checked button is handled (isChecked true). Each case updates searchType
        // together with the field's hint and helper text, so the prompt always matches the query
        // kind.
        findViewById<MaterialButtonToggleGroup>(ViewIds.search_group).addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (isChecked) {
                when (checkedId) {
                    R.id.radio_account -> {
                        searchType = CheckViewModel.SearchType.AccountNumber
                        findViewById<TextInputLayout>(ViewIds.searchTextLayout).hint = getString(R.string.radio_account)
                        findViewById<TextInputLayout>(ViewIds.searchTextLayout).helperText = getString(R.string.account_helper)
                    }

                    R.id.radio_name -> {
                        searchType = CheckViewModel.SearchType.CustomerName
                        findViewById<TextInputLayout>(ViewIds.searchTextLayout).hint = getString(R.string.radio_name)
                        findViewById<TextInputLayout>(ViewIds.searchTextLayout).helperText = getString(
                            R.string.customer_name_helper
                        )
                    }

                    R.id.radio_customer -> {
                        searchType = CheckViewModel.SearchType.CustomerNumber
                        findViewById<TextInputLayout>(ViewIds.searchTextLayout).hint = getString(R.string.radio_customer)
                        findViewById<TextInputLayout>(ViewIds.searchTextLayout).helperText =
                            getString(R.string.customer_number_helper)
                    }
                }
            }
        }
        // Checking a button here fires the listener registered above, which sets the initial
        // search type and hint text.
        findViewById<MaterialButtonToggleGroup>(ViewIds.search_group).check(R.id.radio_name)

        // Only IME_ACTION_SEND starts a search. Returning false for other actions leaves them to
        // the default handling.
        findViewById<TextInputEditText>(ViewIds.search_text).setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener when (actionId) {
                EditorInfo.IME_ACTION_SEND -> {
                    onRefresh()
                    true
                }

                else -> false
            }
        }

        findViewById<SwipeRefreshLayout>(ViewIds.swipe_container).setOnRefreshListener(this)

        findViewById<SwipeRefreshLayout>(ViewIds.swipe_container).setColorSchemeResources(
            R.color.colorPrimary,
            android.R.color.holo_green_dark,
            android.R.color.holo_orange_dark,
            android.R.color.holo_blue_dark
        )
    }

    /**
     * The spinner is turned on before the query because onError and onValidationResult only show
     * their dialogs while it is refreshing. The no-results panel is hidden afterwards, and the
     * customers observer shows it again if the new list is empty.
     */
    override fun onRefresh() {
        findViewById<SwipeRefreshLayout>(ViewIds.swipe_container).isRefreshing = true
        val searchText = findViewById<TextInputEditText>(ViewIds.search_text).text.toString()
        viewModel.searchCustomers(searchText, searchType)
        findViewById<LinearLayout>(ViewIds.no_results_found).visibility = LinearLayout.INVISIBLE
    }

    /**
     * Holds a fixed list; a new search creates a new Adapter instead of changing this one.
     */
    class Adapter(private val dataSource: List<Customer>) :
        RecyclerView.Adapter<Adapter.ViewHolder>() {
        var itemClickListener: ((Customer) -> Unit)? = null

        /**
         * The click handler is set once per holder and looks up the customer by the holder's
         * current position, so recycled holders always report the row they now show.
         */
        inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            init {
                itemView.setOnClickListener {
                    itemClickListener?.invoke(dataSource[bindingAdapterPosition])
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.customer_list_item, parent, false)
            return ViewHolder(view)
        }

        /**
         * Objects.toString turns null names into empty text, so firstName "Ann" with a null
         * lastName shows "Ann " rather than "Ann null".
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val customer = dataSource[position]
            holder.view.findViewById<TextView>(ViewIds.customer_name).text = String.format(
                "%s %s",
                Objects.toString(customer.firstName, ""),
                Objects.toString(customer.lastName, "")
            )
            holder.view.findViewById<TextView>(ViewIds.customer_home_banking_id).text =
                customer.homeBankingId
        }

        /**
         * The row count is fixed at construction, because dataSource is never changed.
         */
        override fun getItemCount() = dataSource.size
    }

}
