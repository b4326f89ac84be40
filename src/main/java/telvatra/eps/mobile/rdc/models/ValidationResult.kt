/*
 * One Code and Message pair from a response's ValidationResults list.
 */
package telvatra.eps.mobile.rdc.models

import com.google.gson.annotations.SerializedName

data class ValidationResult(@SerializedName("Code") var code:String? = null, @SerializedName("Message") var message:String? = null)
