package telvatra.eps.mobile.rdc.models

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * The details of the GetItemsRequest
 */
internal data class GetItemsRequest(
    @SerializedName("RequestId")
    private val requestId: String,

    @SerializedName("RequestDate")
    private val requestDate: Date = Date(),

    @SerializedName("Credentials")
    private val credentials: TokenCredentials,

    @SerializedName("BatchReference")
    private val batchReference: String
)
