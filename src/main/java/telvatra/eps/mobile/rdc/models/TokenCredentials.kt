/*
 * Holds the security token sent as credentials in JSON.
 */
package telvatra.eps.mobile.rdc.models

import com.google.gson.annotations.SerializedName

data class TokenCredentials (
    @SerializedName("SecurityToken") val securityToken: String,
)
