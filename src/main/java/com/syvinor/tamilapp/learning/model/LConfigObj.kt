/*
 * Gson-mapped config that carries the newest learning packs and activities, plus an integer flag
 * for the what's-new dialog.
 */
package com.syvinor.tamilapp.learning.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LConfigObj(
    @SerializedName("latest_learning_pack")
    val newPacks: ArrayList<LNewPackObj>?,
    @SerializedName("latest_learning_activity")
    val newActivities: ArrayList<LNewPackObj>?,
    @SerializedName("flag")
    val canShowWhatsNewDialog: Int
) {
    /**
     * A null list gives false, not true: only a list that is present but empty, as in
     * "latest_learning_pack": [], counts as empty.
     */
    fun isPacksEmpty(): Boolean {
        return newPacks!=null && newPacks.isEmpty()
    }
}
