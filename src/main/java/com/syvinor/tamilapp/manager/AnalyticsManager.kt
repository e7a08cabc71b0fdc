package com.syvinor.tamilapp.manager

import android.os.Bundle
import androidx.annotation.Keep

/**
 * Builder for analytics events.
 */
@Keep
class AnalyticsManager {
    /**
     * Stays null unless the instance comes from getInstance, so bundle-writing setters on a
     * directly constructed manager store nothing.
     */
    private var bundle: Bundle? = null

    private var eventName: String? = null

    /**
     * - Start tracking analytics event
     */
    fun startTracking() {
        // Uses the stored name, which setEventName has already normalised; the overload below
        // stores its argument unchanged.
        startTracking(eventName)
    }

    /**
     * - Start tracking analytics event
     *
     * @param eventName , name of the event
     */
    fun startTracking(eventName: String?) {
        // Needs a name, plus either no bundle or a non-empty one; a getInstance bundle with
        // nothing put in it goes to printError.
        if (eventName != null && (bundle == null || !bundle!!.isEmpty)) {
            this.eventName = eventName
            print()
            // Clears and drops the bundle after print, so setters on this instance write nothing
            // afterwards.
            destroy()
        } else {
            printError()
        }
    }

    private fun print() {


    }

    private fun printError() {

    }

    /**
     * - Destroy bundle
     */
    private fun destroy() {
        bundle?.clear()
        bundle = null
    }

    /**
     * - Set name of the event being tracked
     */
    fun setEventName(eventName: String?): AnalyticsManager {
        // Spaces and hyphens become underscores, e.g. "Video Play-Start" gives "Video_Play_Start";
        // null stays null.
        this.eventName = eventName?.replace("[ -]".toRegex(), "_")
        return this
    }

    /**
     * - Set price of the product
     */
    fun setPrice(price: String?): AnalyticsManager {

        return this
    }

    /**
     * - Set currency of the payment
     */
    fun setCurrency(currency: String?): AnalyticsManager {

        return this
    }

    /**
     * - Set Subscription Mode
     */
    fun subscriptionMode(value: String?): AnalyticsManager {
        if (value != null) {
            // A null value or a missing bundle leaves the key unset.
            bundle?.putString("SubscriptionMode", value)
        }
        return this
    }

    /**
     * - Set start date
     */
    fun startDate(value: String?): AnalyticsManager {

        return this
    }

    /**
     * - set End date
     */
    fun endDate(value: String?): AnalyticsManager {

        return this
    }

    /**
     * - Set name of the item related to event
     */
    fun setItemName(itemName: String?): AnalyticsManager {

        return this
    }

    /**
     * - Set category of item related to event
     */
    fun setCategory(category: String?): AnalyticsManager {

        return this
    }

    /**
     * - Set Id of item related to event
     */
    fun setId(id: String?): AnalyticsManager {


        return this
    }

    /**
     * - Set Variant of item related to event
     */
    fun setVariant(variant: String?): AnalyticsManager {

        return this
    }

    /**
     * - Set medium related to event
     */
    fun setMedium(medium: String?): AnalyticsManager {

        return this
    }

    /**
     * - Set source of user/product/event
     */
    fun setSource(src: String?): AnalyticsManager {

        return this
    }

    /**
     * - Set level
     */
    fun setLevel(level: Int?): AnalyticsManager {


        return this
    }

    /**
     * - Set value
     */
    fun setValue(value: Long?): AnalyticsManager {

        // Decimal text, e.g. 42L gives "42"; null passes through as null.
        return setValue(value?.toString())
    }

    /**
     * - Set value
     */
    fun setValue(value: String?): AnalyticsManager {

        return this
    }

    /**
     * - Set term-of-search for analytics event
     */
    fun setSearch(search: String?): AnalyticsManager {

        return this
    }

    /**
     * - Set location of analytics event
     */
    fun setLocation(location: String?): AnalyticsManager {

        return this
    }

    companion object {
        /**
         * View log tag
         */
        const val TAG = "AnalyticsManager"

        /**
         * - Create a new instance with an empty bundle
         */
        fun getInstance(): AnalyticsManager {
            val manager = AnalyticsManager()
            // Each instance gets its own empty Bundle, which counts as nothing to send until a
            // setter fills it.
            manager.bundle = Bundle()
            return manager
        }
    }
}
