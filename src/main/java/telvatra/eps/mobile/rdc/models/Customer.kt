package telvatra.eps.mobile.rdc.models

import com.google.gson.annotations.SerializedName

/**
 * The customer information
 */
data class Customer(
    @SerializedName("HomeBankingId")
    var homeBankingId: String? = null,

    @SerializedName("FirstName")
    var firstName: String? = null,

    @SerializedName("LastName")
    var lastName: String? = null,

    @SerializedName("AddressLine1")
    var addressLine1: String? = null,

    @SerializedName("AddressLine2")
    var addressLine2: String? = null,

    @SerializedName("City")
    var city: String? = null,

    @SerializedName("State")
    var state: String? = null,

    @SerializedName("PostalCode")
    var postalCode: String? = null,

    @SerializedName("Country")
    var country: String? = null,

    @SerializedName("EmailAddress")
    var emailAddress: String? = null,

    @SerializedName("CustomerReference")
    var customerReference: String? = null
)
