/*
 * Chooses the b() result by device SDK level, read once through reflection, using b9.a_2() from
 * level 34 upward.
 */
package compat

import a9.c_2

open class SdkCompat : t8.a_2() {

    // SDK level read by reflection; null when unavailable or not positive
    private object SdkVersion {
        @JvmField
        val sdkInt: Int? = runCatching {
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT")
                .get(null) as? Int
        }.getOrNull()?.takeIf { it > 0 }
    }

    private fun isSdkAtLeast(targetSdk: Int): Boolean {
        val current = SdkVersion.sdkInt
        // A null level counts as new enough, so an unreadable SDK level takes the newer branch.
        return current == null || current >= targetSdk
    }

    override fun b(): c_2 {
        return if (isSdkAtLeast(34)) {
            b9.a_2()
        } else {
            super.b()
        }
    }
}
