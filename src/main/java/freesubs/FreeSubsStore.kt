package freesubs

import com.syvinor.tamilapp.subscription.utility.FreeSubsDataResponse

/**
 * The free subscription the promo-code server granted in this process; null until a redeem
 * succeeds.
 */
object FreeSubsStore {
    var freeSubsDataResponse: FreeSubsDataResponse? = null
}
