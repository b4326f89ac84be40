package telvatra.eps.mobile.rdc.models

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * The request object containing details needed to retrieve batches
 */
data class GetBatchesRequest(
    @SerializedName("RequestId")
    val requestId: String,

    @SerializedName("RequestDate")
    val requestDate: Date = Date(),

    @SerializedName("Credentials")
    val credentials: TokenCredentials
)
