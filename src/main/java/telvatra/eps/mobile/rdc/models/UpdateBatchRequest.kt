package telvatra.eps.mobile.rdc.models

import com.google.gson.annotations.SerializedName

import java.util.Date

/**
 * RequestDate defaults to construction time, so reusing one instance for a retry keeps the
 * original timestamp.
 */
data class UpdateBatchRequest(@SerializedName("RequestId") val requestId:String,
                              @SerializedName("RequestDate") val requestDate:Date = Date(),
                              @SerializedName("Credentials") val credentials:TokenCredentials,
                              //criteria objects such as UpdateBatchCriteriaDeleteBatch are written by their own Serializer, hence the Any type
                              @SerializedName("Criteria") val criteria:Any)
