/*
 * Gson model of a JSON object whose LearningMigration array lists items, each holding an id, a
 * type and a list of referenceId/packId pairs.
 */
package com.syvinor.tamilapp.learning.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LearningMigration(
    @SerializedName("LearningMigration")
    val learningMigration: List<MigrationItem>
) {
    @Keep
    data class MigrationItem(
        @SerializedName("Id")
        val id: String,
        @SerializedName("Type")
        val type: String,
        @SerializedName("Packs")
        val packs: List<Pack>
    ) {
        /**
         * Replaces the generated toString with a fixed format, and the packs print through Pack's
         * generated toString.
         */
        override fun toString(): String =
            "LearningMigration(id=$id, type=$type, packs=$packs)"

        @Keep
        data class Pack(
            @SerializedName("ReferenceId")
            val referenceId: String,
            @SerializedName("PackId")
            val packId: String
        )
    }
}
