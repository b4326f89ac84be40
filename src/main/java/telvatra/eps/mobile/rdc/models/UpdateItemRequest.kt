package telvatra.eps.mobile.rdc.models

import com.google.gson.annotations.SerializedName

import java.util.Date

/**
 * RequestDate is fixed when this object is built, not when sent; reusing an instance repeats that
 * timestamp.
 */
data class UpdateItemRequest(@SerializedName("RequestId") val requestId:String,
                             @SerializedName("RequestDate") val requestDate:Date = Date(),
                             @SerializedName("Credentials") val credentials:TokenCredentials,
                             //criteria objects such as UpdateItemCriteriaDeleteItem are written by their own Serializer, hence the Any type
                             @SerializedName("Criteria") val criteria:Any)
