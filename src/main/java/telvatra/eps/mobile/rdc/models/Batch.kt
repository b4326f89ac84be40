/*
 * Represents one batch with its location, status, totals and event list. It also derives a flag
 * from the raw status code.
 */
package telvatra.eps.mobile.rdc.models

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class Batch(@SerializedName("LocationName") val locationName: String,
                 @SerializedName("LocationReference") val locationReference: String,
                 @SerializedName("BatchNumber") val batchNumber: String,
                 @SerializedName("BatchReference") val batchReference: String,
                 @SerializedName("Status") val status: String,
                 @SerializedName("StatusDescription") val statusDescription: String,
                 @SerializedName("TotalAmount") val totalAmount: BigDecimal,
                 @SerializedName("TotalCount") val totalCount: BigDecimal,
                 @SerializedName("Events") val events: List<Event>) {

    /**
     * The comparison is exact and case-sensitive, so "batchstatus05" gives false.
     */
    val isBatchStatus05: Boolean
        get() = status == "BatchStatus05"

}
