/*
 * Models one item as read from JSON through Gson, with each property bound to its wire key by
 * SerializedName, including its events, data fields and optional customer, plus one flag derived
 * from the status code.
 */
package telvatra.eps.mobile.rdc.models

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class Item(
    @SerializedName("ItemReference") val itemReference: String,
    @SerializedName("BatchReference") val batchReference: String,
    @SerializedName("TransactionReferenceNumber") val transactionReferenceNumber: String,
    @SerializedName("Status") val status: String,
    @SerializedName("StatusDescription") val statusDescription: String,
    @SerializedName("ProcessingStatus") val processingStatus: String,
    @SerializedName("ProcessingStatusDescription") val processingStatusDescription: String,
    @SerializedName("AccountName") val accountName: String,
    @SerializedName("Amount") val amount: BigDecimal,
    @SerializedName("IQAStatus") val iqaStatus: String,
    @SerializedName("Events") val events: List<Event>,
    @SerializedName("DataFields") var dataFields: List<DataField>,
    @SerializedName("Customer") val customer: Customer?,
) {
    /**
     * True for every status string other than exactly ItemStatus05; the comparison is
     * case-sensitive.
     */
    val isNotItemStatus05: Boolean
        get() = status != "ItemStatus05"
}
