package telvatra.eps.mobile.rdc.models

import com.google.gson.annotations.SerializedName

/**
 * Represents whether a data field is specific to the Customer or Transaction
 */
enum class FieldType {
    /**
     * Transaction Field
     */
    @SerializedName("0")
    Transaction,

    /**
     * Customer Field
     */
    @SerializedName("1")
    Customer
}
