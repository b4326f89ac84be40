package telvatra.eps.mobile.rdc.models

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * The details of the GetItemImagesRequest
 */
internal data class GetItemImagesRequest(
    @SerializedName("RequestId")
    private val requestId: String,

    @SerializedName("RequestDate")
    private val requestDate: Date = Date(),

    @SerializedName("Credentials")
    private val credentials: TokenCredentials,

    @SerializedName("ItemReference")
    private val itemReference: String
)
