package telvatra.eps.mobile.rdc.models

import com.google.gson.annotations.SerializedName

/**
 * Represents how the location of the customer's device is captured
 */
enum class GeoLocationAccess {
    /**
     * The location will not be captured
     */
    @SerializedName("0")
    Disabled,

    /**
     * The location is required to be captured
     */
    @SerializedName("1")
    Required,

    /**
     * Captures the location if it is available
     */
    @SerializedName("2")
    CaptureIfAvailable
}
