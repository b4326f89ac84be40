/*
 * Shows deposit batches: one open deposit as a card at the top, or a create button when none is
 * open, and the rest in a swipe-to-refresh list. Data comes from a BatchListViewModel, whose
 * factory gets this fragment. A LiveData observer rebuilds the card, the list and the empty-state
 * text on every emission. Errors and validation results arrive through onError and
 * onValidationResult and are shown as non-cancelable dialogs on the main thread. Tapping the card,
 * a list item or the create button opens DepositActivity with the deposit as JSON under request
 * code 102, and a returned deposit goes back to the view model.
 */
package com.example.bgulotta.rdareferenceapp.ui.deposit.batch

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.rda.callback.ValidationListener

import com.example.bgulotta.rdareferenceapp.ui.UiCallback
import com.example.bgulotta.rdareferenceapp.ui.deposit.Deposit
import com.example.bgulotta.rdareferenceapp.ui.deposit.DepositActivity
import com.fnbimk.rdc.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import telvatra.eps.mobile.rdc.models.Batch
import telvatra.eps.mobile.rdc.models.ValidationResult

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.fragment_deposits.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class DepositsFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, ValidationListener {
	private lateinit var viewModel: BatchListViewModel
	/**
	 * Replaced with a new DepositsAdapter on every emission; the field's type is a star-projected
	 * adapter, so it is cast back to set onItemClick.
	 */
	private lateinit var depositsAdapter: RecyclerView.Adapter<*>
	private lateinit var viewManager: RecyclerView.LayoutManager

	override fun onCreateView(
			inflater: LayoutInflater,
			container: ViewGroup?,
			savedInstanceState: Bundle?
	): View {
		return inflater.inflate(R.layout.fragment_deposits, container, false)
	}

	override fun onResume() {
		super.onResume()
		// Reloads each time the fragment resumes, including after returning from DepositActivity;
		// viewModel is set in onActivityCreated, which the fragment lifecycle runs before
		// onResume.
		onRefresh()
	}

	override fun onError(message: String?) {
		// doAsync followed straight by uiThread only moves back to the main thread, where views
		// and dialogs must be touched.
		doAsync {
			uiThread {

				// Stops the spinner started by onRefresh or onActivityCreated; the view can be
				// null once the fragment's view is gone.
				if (swipe_container != null && swipe_container.isRefreshing) {
					swipe_container.isRefreshing = false
				}

				// Once a tab change has replaced this fragment, there is no screen for a dialog.
				if (context == null) return@uiThread
				val dialog: AlertDialog =
						if (message.equals("Service is unavailable. Check your connection and try again.", ignoreCase = true)) {
							val activity = this@DepositsFragment.activity ?: return@uiThread
							// If the host is not a UiCallback, no dialog is shown for this
							// message.
							if (activity is UiCallback) {
								MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
										.setCancelable(false)
										.setMessage(message)
										.setPositiveButton("OK",
												DialogInterface.OnClickListener { dialog, _ ->
													dialog.dismiss()
													activity.onComplete()
												})
										.create()
							} else return@uiThread
						} else {
							MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
									.setCancelable(false)
									.setMessage(message)
									.setPositiveButton("OK",
											DialogInterface.OnClickListener { dialog, _ ->
												dialog.dismiss()
											})
									.create()
						}

				dialog.show()
			}
		}
	}

	override fun onValidationResult(error: ValidationResult) {
		doAsync {
			uiThread {
				val dialog: AlertDialog =
						if (error.code == "Auth-5201") {
							val activity = this@DepositsFragment.activity ?: return@uiThread
							if (activity is UiCallback) {
								MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
										.setCancelable(false)
										.setMessage(error.message)
										.setPositiveButton("OK", AuthErrorLogoutListener(activity))
										.create()
							} else return@uiThread

						} else if (swipe_container != null && swipe_container.isRefreshing) {
							swipe_container?.isRefreshing = false
							MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
									.setCancelable(false)
									.setMessage(error.message)
									.setPositiveButton("OK", AuthErrorDismissListener.instance)
									.create()
						} else {
							return@uiThread
						}
				dialog.show()

			}
		}
	}

	override fun onRefresh() {
		// Spinner on, reload requested, and the empty-state text hidden until the observer decides
		// again from the new list.
		swipe_container.isRefreshing = true
		viewModel.reload()
		no_history.visibility = View.INVISIBLE
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		// Both the create button and the open card start hidden, and the spinner on, until the
		// first emission picks which one to show.
		swipe_container.isRefreshing = true
		button_create_deposit.visibility = View.INVISIBLE
		button_create_deposit.isEnabled = false
		open_deposit.isClickable = false
		open_deposit.visibility = View.INVISIBLE

		viewManager = LinearLayoutManager(requireContext())

		// Scoped to this fragment, which is handed to the factory as its listener: Home replaces
		// the fragment on every tab change, and a new one must get the errors.
		viewModel =
				ViewModelProvider(this, BatchViewModelFactory(getString(R.string.web_service), this))
						.get(BatchListViewModel::class.java)

		// Observed with viewLifecycleOwner, so the observer goes away with the view while the
		// fragment-scoped view model outlives it.
		viewModel.getDeposits().observe(
				viewLifecycleOwner,
				Observer { deposits: List<Deposit>? ->
					deposits ?: return@Observer

					swipe_container.isRefreshing = false

					// Only the first batch with isBatchStatus05 becomes the card; the filter below
					// leaves every such batch out of the list, so any later ones appear nowhere.
					val openDeposit = deposits.firstOrNull() { it.batch.isBatchStatus05 }
					if (openDeposit == null) {
						showCreateButton()
					} else {
						showOpenDeposit(openDeposit)
					}
					val depositList = deposits.filter { !it.batch.isBatchStatus05 }

					// A new adapter per emission, with the click handler attached before it is set
					// on the RecyclerView.
					depositsAdapter = DepositsAdapter(depositList)
					val adapter = depositsAdapter as DepositsAdapter
					adapter.onItemClick = {
						startActivityForResult(Intent(activity, DepositActivity::class.java).apply {
							putExtra("Deposit", it.toJson())
						}, 102)
					}

					when {
						// Checks the full list, so with only an open deposit the list is empty yet
						// the no-history text stays hidden.
						deposits.isEmpty() -> no_history.visibility = View.VISIBLE
						else -> no_history.visibility = View.INVISIBLE
					}


					if (openDeposit != null) {
						// A UUID-shaped batch number is never shown as a name. Reset on every
						// emission, because the open deposit may have changed.
						deposit_name.visibility = View.INVISIBLE
						// E.g. "Payroll 12" shows as the name, while
						// "123e4567-e89b-12d3-a456-426614174000" or an empty number leaves it
						// hidden.
						if (openDeposit.batch.batchNumber.isNotEmpty() and !isUuid(openDeposit.batch.batchNumber)) {
							deposit_name.visibility = View.VISIBLE
							deposit_name.text = openDeposit.batch.batchNumber
						}
					}

					depositsList.apply {
						setHasFixedSize(true)
						layoutManager = viewManager
						this.adapter = depositsAdapter
					}

				}
		)


		swipe_container.setOnRefreshListener(this)
		swipe_container.setColorSchemeResources(
				R.color.colorPrimary,
				android.R.color.holo_green_dark,
				android.R.color.holo_orange_dark,
				android.R.color.holo_blue_dark
		)

	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

		when (requestCode) {
			102 -> {
				if (Activity.RESULT_OK == resultCode) {
					// Only a RESULT_OK return for request 102 is handled: the deposit is parsed
					// back from the "Deposit" extra and passed to addDeposit; other results are
					// ignored.
					viewModel.addDeposit(Deposit.fromJson(data!!.getStringExtra("Deposit")))
				}
			}
		}

	}

	/**
	 * Whole-string match of the 8-4-4-4-12 hex-digit form, with an optional brace at each end;
	 * e.g. "{123e4567-e89b-12d3-a456-426614174000}" matches, but "123e4567" does not.
	 */
	private fun isUuid(uuid: String): Boolean {
		val uuidRegEx = "^(\\{{0,1}([0-9a-fA-F]){8}-([0-9a-fA-F]){4}-([0-9a-fA-F]){4}-([0-9a-fA-F]){4}-([0-9a-fA-F]){12}\\}{0,1})\$"

		return Pattern.matches(uuidRegEx, uuid)
	}

	private fun showCreateButton() {
		// enable the create, disable open


		open_deposit.visibility = View.INVISIBLE
		open_deposit.isClickable = false

		button_create_deposit.isEnabled = true
		button_create_deposit.visibility = View.VISIBLE
		button_create_deposit.setOnClickListener {
			// start a new deposit
			button_create_deposit.isEnabled = false


			val intent = Intent(it.context, DepositActivity::class.java).apply {
				// A fresh, serialized Deposit() makes DepositActivity start a new deposit.
				putExtra("Deposit", Deposit().toJson())
			}
			startActivityForResult(intent, 102)

			// Re-enables the button one second later on the main looper; until then taps are
			// ignored, so a double tap starts only one DepositActivity.
			Handler().postDelayed(
					{
						button_create_deposit.isEnabled = true
					},
					1000
			)
		}
	}

	private fun showOpenDeposit(deposit: Deposit) {
		// disable the create, enable open
		button_create_deposit.visibility = View.INVISIBLE
		button_create_deposit.isEnabled = false

		open_deposit.visibility = View.VISIBLE
		open_deposit.isClickable = true

		// Fills the card from the same batch fields the list rows use, but the icon tint is always
		// black and the divider is hidden.
		open_deposit.apply {

			val amount = findViewById<TextView>(R.id.deposit_amount)
			amount.text = NumberFormat.getCurrencyInstance().format(deposit.batch.totalAmount)


			val checkCount: TextView = findViewById<TextView>(R.id.deposit_check_count)
			// The count is rounded up to a whole number and gets the "s" suffix unless it equals
			// BigDecimal.ONE: 1 gives "1" with no suffix, and 2.5 gives "3" with "s".
			checkCount.text = this@DepositsFragment.resources.getString(
					R.string.deposit_check_count_format,
					deposit.batch.totalCount.setScale(0, RoundingMode.UP).toString(),
					if (deposit.batch.totalCount != BigDecimal.ONE) "s" else ""
			)

			val status: TextView = findViewById<TextView>(R.id.deposit_status)
			status.text = deposit.batch.statusDescription

			val location: TextView = findViewById<TextView>(R.id.location_name)
			location.text = deposit.batch.locationName

			val divider: View = findViewById<View>(R.id.divider)
			divider.visibility = View.GONE

			val statusImageView = findViewById<ImageView>(R.id.status_image)
			statusImageView.setImageResource(DepositsAdapter.StatusResolver.getStatusIcon(deposit.batch.status))

			DrawableCompat.setTint(statusImageView.drawable, Color.BLACK)

			// The date shown is that of the first event described "Opened", formatted as
			// MM/dd/yyyy.
			val openEvent = deposit.batch.events.firstOrNull { it.description == "Opened" }

			val depositDate = findViewById<TextView>(R.id.deposit_date)
			depositDate.text = DateFormat.format("MM/dd/yyyy", openEvent!!.date)


			// Same one-second guard as the create button, here on the card.
			setOnClickListener {
				open_deposit.isEnabled = false


				val intent = Intent(activity, DepositActivity::class.java).apply {
					putExtra("Deposit", deposit.toJson())
				}
				startActivityForResult(intent, 102)

				Handler().postDelayed(
						{
							open_deposit.isEnabled = true
						},
						1000
				)
			}
		}
	}


	/**
	 * Binds each non-open deposit to a deposit_list_item row; its list is fixed per instance, and
	 * the fragment replaces the adapter instead of updating it.
	 */
	class DepositsAdapter(private val deposits: List<Deposit>) :
			RecyclerView.Adapter<DepositsAdapter.DepositViewHolder>() {

		/**
		 * Captured from the parent in onCreateViewHolder and needed in onBindViewHolder for
		 * getStatusColor; binding only runs on holders this adapter created.
		 */
		private var context: Context? = null
		/**
		 * Set by the fragment after construction; while it is null, row taps do nothing.
		 */
		var onItemClick: ((Deposit) -> Unit)? = null

		inner class DepositViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
			init {
				itemView.setOnClickListener {
					// Looks the deposit up by the holder's position at tap time, not at bind time.
					onItemClick?.invoke(deposits[adapterPosition])
				}
			}
		}

		// Create new views (invoked by the layout manager)
		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DepositViewHolder {
			context = parent.context
			// create a new view
			val view =
					LayoutInflater.from(parent.context)
							.inflate(R.layout.deposit_list_item, parent, false)

			return DepositViewHolder(view)
		}

		private fun isUuid(uuid: String): Boolean {
			val uuidRegEx = "^(\\{{0,1}([0-9a-fA-F]){8}-([0-9a-fA-F]){4}-([0-9a-fA-F]){4}-([0-9a-fA-F]){4}-([0-9a-fA-F]){12}\\}{0,1})\$"

			return Pattern.matches(uuidRegEx, uuid)
		}

		// Replace the contents of a view (invoked by the layout manager)
		override fun onBindViewHolder(holder: DepositViewHolder, position: Int) {

			deposits[position].let {

				val amount = holder.view.findViewById<TextView>(R.id.deposit_amount)
				amount.text = NumberFormat.getCurrencyInstance().format(it.batch.totalAmount)


				val checkCount: TextView =
						holder.view.findViewById<TextView>(R.id.deposit_check_count)
				checkCount.text = holder.view.resources.getString(
						R.string.deposit_check_count_format,
						it.batch.totalCount.setScale(0, RoundingMode.UP).toString(),
						if (it.batch.totalCount != BigDecimal.ONE) "s" else ""
				)

				val status: TextView = holder.view.findViewById<TextView>(R.id.deposit_status)
				status.text = it.batch.statusDescription

				val location: TextView = holder.view.findViewById<TextView>(R.id.location_name)
				location.text = it.batch.locationName

				val depositName: TextView = holder.view.findViewById<TextView>(R.id.deposit_name)
				// Reset on every bind, because a recycled row may still show the previous
				// deposit's name.
				depositName.visibility = View.INVISIBLE
				if (it.batch.batchNumber.isNotEmpty() and !isUuid(it.batch.batchNumber)) {
					depositName.visibility = View.VISIBLE
					depositName.text = it.batch.batchNumber
				}

				val statusImageView = holder.view.findViewById<ImageView>(R.id.status_image)
				// Unlike the open card, the icon here is tinted by getStatusColor.
				statusImageView.setImageResource(StatusResolver.getStatusIcon(it.batch.status))

				DrawableCompat
						.setTint(
								statusImageView.drawable,
								StatusResolver.getStatusColor(context!!, it.batch)
						)

				val openEvent = it.batch.events.firstOrNull { event -> event.description == "Opened" }

				val depositDate = holder.view.findViewById<TextView>(R.id.deposit_date)
				depositDate.text = DateFormat.format("MM/dd/yyyy", openEvent!!.date)


			}
		}

		// Return the size of your dataset (invoked by the layout manager)
		override fun getItemCount() = deposits.size

		/**
		 * getStatusColor covers the nine codes BatchStatus01 through BatchStatus09 and gives
		 * TRANSPARENT otherwise; getStatusIcon has no case for 01 or 07, so those get the same
		 * round_clear icon as unknown codes.
		 */
		companion object StatusResolver {
			fun getStatusColor(context: Context, batch: Batch): Int {
				return when (batch.status) {
					"BatchStatus01" -> Color.RED
					"BatchStatus02" -> ContextCompat.getColor(context, R.color.green)
					"BatchStatus03" -> Color.BLUE
					"BatchStatus04" -> Color.YELLOW
					"BatchStatus05" -> ContextCompat.getColor(context, R.color.green)
					"BatchStatus06" -> Color.YELLOW
					"BatchStatus07" -> Color.YELLOW
					"BatchStatus08" -> ContextCompat.getColor(context, R.color.green)
					"BatchStatus09" -> Color.BLUE
					else -> {
						Color.TRANSPARENT
					}
				}
			}

			fun getStatusIcon(status: String): Int {
				return when (status) {
					"BatchStatus02" -> R.drawable.outline_monetization_on_black_36
					"BatchStatus03" -> R.drawable.outline_monetization_on_black_36
					"BatchStatus04" -> R.drawable.outline_camera_alt_black_36
					"BatchStatus05" -> R.drawable.outline_camera_alt_black_36
					"BatchStatus06" -> R.drawable.outline_monetization_on_black_36
					"BatchStatus08" -> R.drawable.outline_check_black_36
					"BatchStatus09" -> R.drawable.outline_check_black_36
					else -> R.drawable.round_clear_black_36
				}
			}
		}
	}

	companion object {
		fun create() = DepositsFragment()
	}
}
