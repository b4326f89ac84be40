/*
 * Maps MFA states to the numeric strings used on the wire; Gson reads and writes each constant by
 * that value.
 */
package telvatra.eps.mobile.rdc.models

import com.google.gson.annotations.SerializedName

enum class MFAStatus {
    @SerializedName("0")
    None,

    @SerializedName("1")
    Error,

    @SerializedName("2")
    Authenticated,

    @SerializedName("3")
    Failed,

    @SerializedName("4")
    Collect,

    @SerializedName("5")
    Challenge,

    @SerializedName("6")
    Blocked,
}
