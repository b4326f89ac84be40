/*
 * Serializes a company name under the CompanyName JSON key.
 */
package telvatra.eps.mobile.rdc.models

import com.google.gson.annotations.SerializedName

data class GetMerchantResourcesRequest(@SerializedName("CompanyName") val companyName: String)
