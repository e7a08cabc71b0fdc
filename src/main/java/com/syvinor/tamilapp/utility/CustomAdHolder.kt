/*
 * Holds one shared, nullable CustomAd that any code can read or replace.
 */
package com.syvinor.tamilapp.utility

object CustomAdHolder
{
    var customadDetails: CustomAd? = null
}
