/*
 * Shows one deposit's checks in a pull-to-refresh list and opens the check screen to view a check
 * or add one. The deposit comes in as JSON through the arguments and seeds two activity-scoped
 * view models. The fragment observes their live data: the deposit's batch status toggles the add
 * button, and each non-null check list replaces the list adapter and stops the spinner. A refresh
 * turns the spinner on before asking the events model to reload, and a return from the check
 * screen under request code 202 reloads both models. Validation and service errors arrive as
 * callbacks, stop the spinner and may show a non-cancelable dialog, some of which end in a forced
 * logout through the host activity.
 */
package com.example.bgulotta.rdareferenceapp.ui.check.events

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.rda.callback.ValidationListener
import app.view.ids.ViewIds
import com.example.bgulotta.rdareferenceapp.ui.ForcedLogoutListener
import com.example.bgulotta.rdareferenceapp.ui.check.Check
import com.example.bgulotta.rdareferenceapp.ui.check.CheckActivity
import com.example.bgulotta.rdareferenceapp.ui.deposit.Deposit
import com.example.bgulotta.rdareferenceapp.ui.deposit.DepositViewModel
import com.example.bgulotta.rdareferenceapp.ui.deposit.DepositViewModelFactory
import com.fnbimk.rdc.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import telvatra.eps.mobile.rdc.models.Item
import telvatra.eps.mobile.rdc.models.ValidationResult
import java.text.NumberFormat
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ChecksFragment : Fragment(),
    SwipeRefreshLayout.OnRefreshListener,
    ValidationListener {

    companion object {
        /**
         * Stores the deposit as JSON under the key "Deposit", which onActivityCreated reads back,
         * so both sides must use the same key.
         */
        fun newInstance(deposit: Deposit) =
                ChecksFragment().apply {
                    arguments = Bundle().apply {
                        putString("Deposit", deposit.toJson())
                    }
                }
    }

    /**
     * All four are assigned in onActivityCreated before its closing onRefresh call, and onRefresh
     * and onActivityResult use them.
     */
    private lateinit var viewModel: EventsViewModel
    /**
     * Replaced by a new adapter each time the events model emits a list.
     */
    private lateinit var checksAdapter: RecyclerView.Adapter<*>
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var depositViewModel: DepositViewModel

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Both the arguments and the "Deposit" entry are required, so a fragment not built through
        // newInstance throws a null pointer exception here.
        val deposit = Deposit.fromJson(arguments!!.getString("Deposit")!!)
        // One layout manager is kept and reattached to the list each time a new adapter is set.
        viewManager = LinearLayoutManager(requireContext())
        // Both view models are scoped to the activity. The factory is used only when no instance
        // exists yet, so the deposit passed on first creation is the one kept. This fragment, maybe
        // recreated, takes the item callbacks; the deposit's stay with the screen that made it.
        viewModel = ViewModelProvider(activity!!, EventsViewModelFactory(getString(R.string.web_service), this, deposit))
                .get(EventsViewModel::class.java)
        viewModel.setCallback(this)

        depositViewModel = ViewModelProvider(activity!!, DepositViewModelFactory<ChecksFragment>(getString(R.string.web_service), this, deposit))
                .get(DepositViewModel::class.java)

        // Tied to the view's lifecycle, so it stops when the view is destroyed. The add button is
        // shown and enabled only while the batch is in status 05. Otherwise it is INVISIBLE, which
        // keeps its space in the layout, and it is disabled.
        depositViewModel.deposit.observe(viewLifecycleOwner, object : Observer<Deposit> {
            override fun onChanged(deposit: Deposit?) {
                if (deposit!!.batch.isBatchStatus05) {
                    requireView().findViewById<Button>(ViewIds.button_add_check).visibility = View.VISIBLE
                    requireView().findViewById<Button>(ViewIds.button_add_check).isEnabled = true
                } else {
                    requireView().findViewById<Button>(ViewIds.button_add_check).visibility = View.INVISIBLE
                    requireView().findViewById<Button>(ViewIds.button_add_check).isEnabled = false
                }
            }
        })

        viewModel.items.observe(viewLifecycleOwner, object : Observer<List<Check>> {
            override fun onChanged(checks: List<Check>?) {
                // A null emission is ignored, which leaves the old list on screen and the spinner
                // in its current state.
                if (checks != null) {
                    requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipe_container).setRefreshing(false)
                    // A fresh adapter wraps the whole new list rather than updating the old one,
                    // so the click listener must be set again each time.
                    checksAdapter = ChecksAdapter(checks)
                    (checksAdapter as ChecksAdapter).itemClickListener = { check: Check ->
                        val intent = Intent(activity, CheckActivity::class.java).apply {
                            // CheckActivity receives the check as JSON under "Check", and the
                            // result comes back under the same request code 202 that
                            // onActivityResult checks.
                            putExtra("Check", check.toJson())
                        }
                        startActivityForResult(intent, 202)
                    }
                    requireView().findViewById<RecyclerView>(ViewIds.checksList).apply {
                        setHasFixedSize(true)
                        layoutManager = viewManager
                        adapter = checksAdapter
                    }
                }
            }
        })

        // Swipe gestures call onRefresh on this fragment.
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipe_container).setOnRefreshListener(this)

        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipe_container).setColorSchemeResources(
                R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark)

        requireView().findViewById<Button>(ViewIds.button_add_check).setOnClickListener {
            val intent = Intent(activity, CheckActivity::class.java).apply {
                // The new check is built from the batch of the deposit read from the arguments,
                // not from the latest value observed in depositViewModel.
                putExtra("Check", Check(deposit.batch).toJson())
            }
            startActivityForResult(intent, 202)
        }

        // Starts the first load. The spinner stays on until the items observer or an error
        // callback turns it off.
        onRefresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // resultCode and data are ignored, so any return from the check screen, including a
        // cancel, reloads both the deposit and the checks.
        if (202 == requestCode) {
            depositViewModel.refresh()
            onRefresh()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_checks, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Holds a fixed list of checks. The context is captured when a holder is created so that
     * binding can resolve theme colors.
     */
    class ChecksAdapter(private val items: List<Check>) : RecyclerView.Adapter<ChecksAdapter.CheckViewHolder>() {
        private var context: Context? = null
        var itemClickListener: ((Check) -> Unit)? = null

        companion object {
            /**
             * Maps an item status string to an icon; for example, "ItemStatus13" gives the check
             * outline, and any status not listed gives the error outline.
             */
            fun statusIcon(status: String): Int {
                return when (status) {
                    "ItemStatus04" -> R.drawable.outline_star_black_36
                    "ItemStatus12", "ItemStatus13" -> R.drawable.outline_check_black_36
                    "ItemStatus05" -> R.drawable.outline_cancel_black_36
                    "ItemStatus09" -> R.drawable.baseline_remove_circle_outline_black_36
                    else -> R.drawable.outline_error_outline_black_36
                }
            }

            /**
             * Chooses the tint for the status icon. "ItemStatus12" shares the check icon with 13
             * but is tinted yellow rather than green. A status not listed gets a fully transparent
             * tint.
             */
            fun statusColor(context: Context, item: Item): Int {
                return when (item.status) {
                    "ItemStatus04" -> Color.BLUE
                    "ItemStatus13" -> ContextCompat.getColor(context, R.color.green)
                    "ItemStatus05" -> Color.RED
                    "ItemStatus07", "ItemStatus12" -> Color.YELLOW
                    "ItemStatus09" -> Color.RED
                    "ItemStatus02" -> Color.RED
                    "ItemStatus14" -> Color.RED
                    else -> Color.TRANSPARENT
                }
            }
        }

        inner class CheckViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            init {
                view.setOnClickListener() {
                    // Reads the holder's position at click time, so the click follows the item the
                    // row is bound to now.
                    itemClickListener?.invoke(items[adapterPosition])
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChecksFragment.ChecksAdapter.CheckViewHolder {
            // Binding runs only after a holder has been created, so statusColor can rely on this
            // context being set.
            context = parent.getContext();
            return CheckViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.check_list_item, parent, false))
        }

        override fun onBindViewHolder(holder: CheckViewHolder, position: Int) {
            val check = items[position]
            holder.itemView.findViewById<TextView>(ViewIds.check_amount).text = NumberFormat.getCurrencyInstance().format(check.item.amount)
            holder.itemView.findViewById<TextView>(ViewIds.check_status).text = check.item.statusDescription
            holder.itemView.findViewById<ImageView>(ViewIds.status_image).setImageResource(statusIcon(check.item.status))
            // mutate() gives this row its own drawable, so the tint does not spread to other views
            // that load the same resource.
            DrawableCompat.setTint(holder.itemView.findViewById<ImageView>(ViewIds.status_image).drawable.mutate(), statusColor(context!!, check.item))
            // The date comes from the first event described as "Created". If there is none, the
            // date field is left blank.
            val date = check.item.events.firstOrNull() { it.description == "Created" }?.date
            holder.itemView.findViewById<TextView>(ViewIds.check_date).text = if (date != null) DateFormat.format("MM/dd/yyyy", date) else ""
        }

        override fun getItemCount() = items.size
    }

    /**
     * The work is queued and then posted to the main thread with uiThread, so the dialog is always
     * built on the UI thread.
     */
    override fun onValidationResult(error: ValidationResult) {
        doAsync {
            uiThread {
                val dialogBuilder: MaterialAlertDialogBuilder
                when {
                    error.code == "Auth-5201" -> {
                        // Display the error, then force a logout
                        val activity = getActivity()
                        // If the host does not implement ForcedLogoutListener, no dialog appears
                        // at all for this code.
                        if (activity == null || !(activity is ForcedLogoutListener)) {
                            return@uiThread
                        }
                        dialogBuilder = MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                                .setCancelable(false)
                                .setMessage(error.message)
                                .setPositiveButton("OK", ValidationLogoutListener(activity))
                    }
                    // Other codes produce a dialog only when the view exists and the swipe
                    // container is refreshing. The spinner is stopped first.
                    view?.findViewById<SwipeRefreshLayout>(ViewIds.swipe_container)?.isRefreshing == true -> {
                        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipe_container)?.setRefreshing(false)

                        dialogBuilder = MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                                .setCancelable(false)
                                .setMessage(error.message)
                                .setPositiveButton("OK", ValidationDismissListener)

                    }
                    else -> {
                        // An error that arrives while no refresh is in progress is dropped without
                        // a dialog.
                        return@uiThread
                    }
                }
                // Every branch that reaches here has assigned dialogBuilder; the others return
                // early.
                dialogBuilder.create().show()
            }
        }

    }

    /**
     * The spinner is turned on before the reload. It is turned off by the items observer or by
     * onValidationResult or onError.
     */
    override fun onRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipe_container).setRefreshing(true)
        viewModel.refresh()
    }

    override fun onError(error: String?) {
        doAsync {
            uiThread {
                // The null-safe lookup guards against a destroyed view, where requireView would
                // throw.
                if (view?.findViewById<SwipeRefreshLayout>(ViewIds.swipe_container) != null &&
                        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipe_container).isRefreshing) {
                    requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipe_container).setRefreshing(false)
                }
                // Once the host has finished, there is no screen left to show a dialog on.
                if (context == null) return@uiThread
                val dialogBuilder: MaterialAlertDialogBuilder
                // Only this exact message leads to a logout dialog; the match ignores case. A null
                // error takes the branch that only dismisses, with no message.
                if (error.equals("Service is unavailable. Check your connection and try again.", true)) {
                    val activity = activity
                    if (activity == null || !(activity is ForcedLogoutListener)) {
                        return@uiThread
                    }
                    dialogBuilder = MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                            .setCancelable(false)
                            .setMessage(error)
                            .setPositiveButton("OK", ServiceErrorLogoutListener(activity))
                } else {
                    dialogBuilder = MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                            .setCancelable(false)
                            .setMessage(error)
                            .setPositiveButton("OK", ServiceErrorDismissListener)
                }

                dialogBuilder.create().show()
            }
        }

    }

}
