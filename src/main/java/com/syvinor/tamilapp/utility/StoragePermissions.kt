/*
 * Picks the runtime permissions to request for media and storage access based on the device's
 * Android version.
 */
package com.syvinor.tamilapp.utility

import android.Manifest
import android.os.Build

class StoragePermissions
{
    companion object
    {
        // Storage Permissions variables
        val PERMISSIONS_STORAGE: Array<String>

        // Runs once, on first use of the companion. On API 33+ the list is image-read plus
        // notification posting. Below that it is external storage write plus read.
        init
        {
            val tmpArr = arrayListOf<String>()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                tmpArr.add(Manifest.permission.READ_MEDIA_IMAGES)
                tmpArr.add(Manifest.permission.POST_NOTIFICATIONS)
            }
            else
            {
                tmpArr.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                tmpArr.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }

            PERMISSIONS_STORAGE = tmpArr.toTypedArray()
        }
    }
}
