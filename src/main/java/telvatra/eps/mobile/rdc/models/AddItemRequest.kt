/*
 * Holds the fields sent to add one item, with front and rear image strings and an amount, to an
 * existing batch named by batchReference. Gson writes each property under the JSON name in its
 * SerializedName annotation, so a Kotlin property can be renamed without changing the wire format.
 */
package telvatra.eps.mobile.rdc.models

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.util.Date

/**
 * requestDate defaults to the moment the object is built. The last three properties default to
 * null, so a caller may leave them out. BigDecimal keeps the amount as an exact decimal, with no
 * binary rounding.
 */
data class AddItemRequest(@SerializedName("RequestId") val requestId: String,
                          @SerializedName("RequestDate") val requestDate: Date = Date(),
                          @SerializedName("Credentials") val credentials: TokenCredentials,
                          @SerializedName("LocationReference") val locationReference: String,
                          @SerializedName("Amount") val amount: BigDecimal,
                          @SerializedName("BatchReference") val batchReference: String,
                          @SerializedName("FrontImage") val frontImage: String,
                          @SerializedName("RearImage") val rearImage: String,
                          @SerializedName("CustomerReference") val customerReference: String? = null,
                          @SerializedName("DataFields") val dataFields: List<DataField>? = null,
                          @SerializedName("GeoLocation") val geoLocation: GeoLocation? = null)
