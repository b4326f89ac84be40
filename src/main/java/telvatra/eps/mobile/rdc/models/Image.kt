package telvatra.eps.mobile.rdc.models

import com.google.gson.annotations.SerializedName

/**
 * Used to represent the images of an item.
 *
 * @property backImage A String containing the back image of the item.
 * @property frontImage A String containing the front image of the item.
 * @property itemReference A String containing a reference to the item.
 *
 */
data class Image(

    @SerializedName("BackImage") val backImage: String?,

    @SerializedName("FrontImage") val frontImage: String?,

    @SerializedName("ItemReference") val itemReference: String?
)
