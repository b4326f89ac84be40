/*
 * Carries the request id and token credentials for a logout call; the date defaults to
 * construction time.
 */
package telvatra.eps.mobile.rdc.models

import com.google.gson.annotations.SerializedName
import java.util.Date

data class LogoutRequest(
    @SerializedName("RequestId") val requestId: String,
    @SerializedName("RequestDate") val requestDate: Date = Date(),
    @SerializedName("Credentials") val credentials: TokenCredentials
)
