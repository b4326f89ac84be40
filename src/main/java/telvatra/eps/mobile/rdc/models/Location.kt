/*
 * Holds a location's reference, name, number and enabled flag as JSON-mapped fields that default
 * to null or false when absent.
 */
package telvatra.eps.mobile.rdc.models

import com.google.gson.annotations.SerializedName

data class Location(
    @SerializedName("LocationReference") var locationReference: String? = null,
    @SerializedName("Name") var name: String? = null,
    @SerializedName("IsEnabled") var isEnabled: Boolean = false,
    @SerializedName("LocationNumber") var locationNumber:  String? = null,
)
