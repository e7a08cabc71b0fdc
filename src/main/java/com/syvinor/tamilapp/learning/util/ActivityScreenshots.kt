/*
 * Captures views into bitmaps, saves them as JPEG files in the app's activity screenshot folder,
 * and records or clears activity entries in the progress database. Both capture methods draw the
 * view onto a new ARGB_8888 bitmap and return a copy from JniBitmapHolder. storeScreenshot names
 * each file by an id and returns that id. Database writes and deletes run in background
 * coroutines, so callers return before they finish.
 */
package com.syvinor.tamilapp.learning.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.syvinor.tamilapp.manager.FileManager
import com.syvinor.tamilapp.nativejnibridge.JniBitmapHolder
import com.syvinor.tamilapp.roomdb.AppDatabase
import com.syvinor.tamilapp.roomdb.progressreportdb.MyActivity
import com.syvinor.tamilapp.roomdb.progressreportdb.ProgressReportDao
import logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream

public class ActivityScreenshots {


	companion object {
		/**
		 * Resolved when the companion object is first used; the !! throws there if the database
		 * gives no DAO.
		 */
		private val progressReportDao: ProgressReportDao = AppDatabase.getDatabase().daoProgress()!!

		public fun takescreenshot(v: View?): Bitmap? {
			if (v == null || v.width == 0 || v.height == 0) {
				return null
			}

			val b = Bitmap.createBitmap(v.measuredWidth, v.measuredHeight, Bitmap.Config.ARGB_8888)
			val c = Canvas(b)
			v.background?.draw(c)
			v.draw(c)
			// Copy the bitmap through native memory and release the original
			val jniBitmapHolder = JniBitmapHolder()
			jniBitmapHolder.storeBitmap(b)
			b.recycle()
			return jniBitmapHolder.bitmapAndFree
		}

		public fun takescreenshot(v: View?, color: Int): Bitmap? {
			if (v == null || v.width == 0 || v.height == 0) {
				return null
			}

			val b = Bitmap.createBitmap(v.measuredWidth, v.measuredHeight, Bitmap.Config.ARGB_8888)
			val c = Canvas(b)
			// Filling the whole canvas first means transparent parts of the view take this color,
			// not transparent pixels.
			c.drawColor(color)
			v.background?.draw(c)
			v.draw(c)
			// Copy the bitmap through native memory and release the original
			val jniBitmapHolder = JniBitmapHolder()
			jniBitmapHolder.storeBitmap(b)
			b.recycle()
			return jniBitmapHolder.bitmapAndFree
		}

		public fun takescreenshotOfRootView(v: View?): Bitmap? {
			// A null view passes null through, so the result is null.
			return takescreenshot(v?.rootView)
		}

		/**
		 * Returns the id used as the file name, or null for a null bitmap; the bitmap is recycled
		 * afterwards, so callers must not reuse it.
		 */
		public fun storeScreenshot(bitmap: Bitmap?, previousId: Long): Long? {
			if (bitmap == null) return null
			var currentTime: Long? = null
			var fos: FileOutputStream? = null
			try {
				val dir = File(FileManager.getInstance().appRootPath + FileManager.getInstance().MY_Activity_ScreenShot)

				if (!dir.exists()) dir.mkdirs()

				// Reuse the previous id so the earlier screenshot file is overwritten
				currentTime = if (previousId > 0) {
					Logger.log("savedPath", "previousId $previousId")
					previousId
				} else {
					System.currentTimeMillis()
				}
				val path = dir.absolutePath + File.separator + "$currentTime.jpg"
				Logger.log("savedPath", "path $path")

				val file = File(path)
				fos = FileOutputStream(file)
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
				fos.flush()
				// Recycled only after compress has written every pixel to the stream.
				bitmap.recycle()
			} catch (e: Exception) {
			} finally {
				try {
					fos?.close()
				} catch (e: Exception) {
				}

			}
			return currentTime
		}

		fun addToDataBase(activity: MyActivity) {
			if (activity.packId != null && activity.activityId != null) {
				activity.id
				// Rows need both ids and a nonzero rating, except pack "CCTVTLACT32", which is
				// saved even with rating 0.
				if (activity.rating != 0 || activity.packId == "CCTVTLACT32") {
					if (activity.packId != "CCTVTLACT32" && activity.rating == 0) {
						return
					}
					// A new scope is made on each call and the method returns before the insert
					// runs.
					val scope = CoroutineScope(Dispatchers.Default)
					scope.launch {
						activity.id
						progressReportDao.addMyActivity(activity)
					}
				}
			}
		}

		public fun deleteAllMyActivities() {
			val scope = CoroutineScope(Dispatchers.Default)

			scope.launch {
				progressReportDao.deleteMyActivityAll()
				// The whole folder is removed; storeScreenshot recreates it with mkdirs on the
				// next save.
				File(FileManager.getInstance().appRootPath + FileManager.getInstance().MY_Activity_ScreenShot).deleteRecursively()
			}


		}
	}


}
