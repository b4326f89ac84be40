package telvatra.eps.mobile.rdc.models

import com.google.gson.annotations.SerializedName

/**
 * The GeoLocation information of a device
 */
data class GeoLocation(
    @SerializedName("Latitude")
    var latitude: Double = 0.0,

    @SerializedName("Longitude")
    var longitude: Double = 0.0
)
