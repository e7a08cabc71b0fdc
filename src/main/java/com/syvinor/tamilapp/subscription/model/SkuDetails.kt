/*
 * Copies the billing library's SkuDetails into a serializable data class and converts it back.
 * getInstance reads each getter of a library object into the matching property. toBillingSku turns
 * this object into a JSON string and passes that string to the library's SkuDetails constructor.
 * The SerializedName annotations set the Gson keys for the price micros, currency code and
 * introductory micros fields.
 */
package com.syvinor.tamilapp.subscription.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import org.json.JSONException
import json.JsonConverter

/**
 * Keep stops code shrinking from removing or renaming this class, so its property names remain
 * usable as JSON keys.
 */
@Keep
data class SkuDetails(
    val productId: String,

    val type: String,

    var price: String,

    @SerializedName("price_amount_micros")
    val priceMicros: Long = 0,

    @SerializedName("price_currency_code")
    val currencyCode: String,

    val title: String,

    val description: String,

    val subscriptionPeriod: String,

    val freeTrialPeriod: String,

    val introductoryPrice: String,

    @SerializedName("introductoryPriceAmountMicros")
    val introductoryPriceMicros: Long = 0,

    val introductoryPricePeriod: String,

    val introductoryPriceCycles: Int,

    ) : Serializable {

    // Serialises this object to JSON and builds the billing library's SkuDetails from it
    @Throws(JSONException::class)
    fun toBillingSku()= com.android.billingclient.api.SkuDetails(JsonConverter().toJson(this))


    companion object {

        // Each value is copied as returned, with no conversion or validation, so empty strings for
        // a field the product lacks pass through unchanged.
        fun getInstance(obj: com.android.billingclient.api.SkuDetails): SkuDetails {

            val productId = obj.sku

            val type = obj.type

            val price = obj.price

            // Micros are millionths of the currency unit, so a price of 1.99 arrives as 1990000.
            val priceMicros =  obj.priceAmountMicros


            val currencyCode = obj.priceCurrencyCode

            val title = obj.title

            val description = obj.description

            val subscriptionPeriod = obj.subscriptionPeriod

            val freeTrialPeriod = obj.freeTrialPeriod

            val introductoryPrice = obj.introductoryPrice

            val introductoryPriceMicros = obj.introductoryPriceAmountMicros

            val introductoryPricePeriod = obj.introductoryPricePeriod

            val introductoryPriceCycles = obj.introductoryPriceCycles



            // Named arguments keep this call correct even if the constructor's parameters are
            // reordered.
            return SkuDetails(productId = productId, type = type, price = price, priceMicros = priceMicros, currencyCode = currencyCode, title = title, description = description,
                subscriptionPeriod = subscriptionPeriod, freeTrialPeriod = freeTrialPeriod, introductoryPrice = introductoryPrice,
                introductoryPriceMicros = introductoryPriceMicros, introductoryPricePeriod = introductoryPricePeriod, introductoryPriceCycles = introductoryPriceCycles)
        }
    }
}
