/*
 * Request to change a password, written by Gson reflection under the @SerializedName keys. It
 * sends the login fields flat rather than as a Credentials object.
 */
package telvatra.eps.mobile.rdc.models

import com.google.gson.annotations.SerializedName

import java.util.Date

/**
 * requestDate defaults to the moment of construction.
 */
data class UpdatePasswordRequest(@SerializedName("RequestId") val requestId:String,
                                 @SerializedName("RequestDate") val requestDate:Date = Date(),
                                 @SerializedName("Company") val company:String,
                                 @SerializedName("NewPassword") val newPassword:String,
                                 @SerializedName("Password") val password:String,
                                 @SerializedName("PhoneKey") val phoneKey:String,
                                 @SerializedName("UserName") val userName:String)
