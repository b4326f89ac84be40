package telvatra.eps.mobile.rdc.models

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * A request object used to get settings.
 *
 * @property requestId A String containing an identifier of the request.
 * @property requestDate The date of the request; defaults to the current time.
 * @property credentials The credentials sent with the request.
 *
 */
data class GetSettingsRequest(
    @SerializedName("RequestId") private val requestId: String,

    @SerializedName("RequestDate") private val requestDate: Date = Date(),

    @SerializedName("Credentials") private val credentials: TokenCredentials
)
