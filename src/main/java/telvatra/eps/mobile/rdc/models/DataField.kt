package telvatra.eps.mobile.rdc.models

import com.google.gson.annotations.SerializedName

/**
 * Represents a data field with its value and validation rules
 */
data class DataField(
    @SerializedName("FieldName")
    val fieldName: String,

    @SerializedName("Text")
    val text: String,

    @SerializedName("IsRequired")
    val isRequired: Boolean,

    @SerializedName("Value")
    val value: String,

    @SerializedName("Validation")
    val validation: String,

    @SerializedName("ValidationMessage")
    val validationMessage: String,

    @SerializedName("FieldType")
    val fieldType: FieldType
)
