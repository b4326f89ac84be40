package telvatra.eps.mobile.rdc.models

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * The details of the GetCustomersRequest
 */
internal data class GetCustomersRequest(
    @SerializedName("RequestId")
    private val requestId: String,

    @SerializedName("RequestDate")
    private val requestDate: Date = Date(),

    @SerializedName("Credentials")
    private val credentials: TokenCredentials,

    @SerializedName("Criteria")
    private val criteria: Any
)
