/*
 * Maps response outcomes to wire codes 0 to 3, for example "1" to Success.
 */
package telvatra.eps.mobile.rdc.models

import com.google.gson.annotations.SerializedName

enum class ResponseResultType {
    @SerializedName("0")
    Error,

    @SerializedName("1")
    Success,

    @SerializedName("2")
    ValidationError,

    @SerializedName("3")
    NoChange
}
