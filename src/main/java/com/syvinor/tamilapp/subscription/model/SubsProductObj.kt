/*
 * Holds a subscription product's display data and can link the SkuDetails above. getInstance
 * builds one from only an id and name, with an empty description and grace period and default
 * free-trial and offer fields.
 */
package com.syvinor.tamilapp.subscription.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class SubsProductObj(

    val id:String,

    val name:String,

    val desc:String,

    val gracePeriod:String,

    var isFreeTrialEnabled:Boolean?=false,

    var freeTrialPeriod:String="3",

    var monthlyOffer:String?=null,

    var prevPrice:String?=null,

    var additionalOffer:String?=null,

    var skuDetails: SkuDetails?=null

) : Serializable {

    companion object {
        fun getInstance(id:String,name:String):SubsProductObj{
            return SubsProductObj(id = id,name = name, desc = "", gracePeriod = "")
        }
    }

}
