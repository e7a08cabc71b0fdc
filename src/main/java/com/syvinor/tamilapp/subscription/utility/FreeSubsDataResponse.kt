/*
 * Holds one free-subscription record with device, product, status, purchase and expiry timestamps;
 * @Keep stops code shrinking from removing or renaming it.
 */
package com.syvinor.tamilapp.subscription.utility

import androidx.annotation.Keep

@Keep
data class FreeSubsDataResponse(
    var deviceId: String? = null,
    var purchaseTimeStamp: Long,
    var expiryTimeStamp: Long,
    var productId: String = "",
    var status: String? = null
)
