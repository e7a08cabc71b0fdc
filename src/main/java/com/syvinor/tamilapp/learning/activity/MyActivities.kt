/*
 * Displays the user's saved activity screenshots as a horizontal list, filled from database
 * records observed through a ViewModel, and drops records older than a configured number of hours.
 * onCreate first reads that retention period, then init sizes the views, builds the adapter over
 * the shared activityItems list and subscribes activityObserver. The observer rebuilds that list
 * and toggles the empty state through updateUI. Tapping an item's share control opens a
 * confirmation dialog, and its Yes answer arrives in OnDialogDownloadBtnClickListener, which
 * copies the image to the gallery. The delete button opens a confirmation and then a parental
 * check, and a matching onActivityResult wipes the records; mSharePos carries the pending item
 * position between these steps, with -1 marking the delete flow.
 */
package com.syvinor.tamilapp.learning.activity

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callbacks.BaseListener
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.activity.AppBaseActivity
import com.syvinor.tamilapp.application.AppController
import com.syvinor.tamilapp.customview.CircledBgLayout
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.customview.StateListImageView
import com.syvinor.tamilapp.games.Utility.ViewVisibilityUtils
import com.syvinor.tamilapp.learning.model.MyActivitiesItems
import com.syvinor.tamilapp.learning.util.ActivityScreenshots
import com.syvinor.tamilapp.learning.util.PackUtil
import com.syvinor.tamilapp.manager.ActivityNavigator
import com.syvinor.tamilapp.manager.AnalyticsManager
import com.syvinor.tamilapp.manager.FileManager
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.manager.SharedComponentsManager
import com.syvinor.tamilapp.model.VideoLibrary
import com.syvinor.tamilapp.roomdb.AppDatabase
import com.syvinor.tamilapp.roomdb.progressreportdb.MyActivity
import com.syvinor.tamilapp.roomdb.progressreportdb.MyActivityViewModel
import com.syvinor.tamilapp.service.SoundService
import launcher.ExternalAppLauncher
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.NetworkTimeManager
import com.syvinor.tamilapp.learning.adapter.MyActivitiesAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.Locale
import ui.resources.ViewIds
import listeners.ItemClickListener
import decoration.SpaceItemDecoration

/**
 * Acts as its own dialog listener: the save-to-gallery dialog opened from onItemClick reports back
 * through the BaseListener overrides below, while the delete dialog uses a separate anonymous
 * listener.
 */
class MyActivities : AppBaseActivity(), View.OnClickListener, ItemClickListener<MyActivitiesItems>, BaseListener {
    /**
     * Held so onDestroy can detach the observer from its list and drop the reference.
     */
    private var myActivityVM: MyActivityViewModel? = null
    /**
     * Elapsed-realtime stamp of the last accepted tap, shared by onClick and the share branch of
     * onItemClick, so a share tap also blocks the other buttons for one second.
     */
    private var mLastClickedMillis: Long = 0
    private var mAdapter: MyActivitiesAdapter? = null
    /**
     * Retention period in hours, set in onCreate before init subscribes the observer; 0 skips the
     * division in the observer, so no record ever expires.
     */
    private var mRecordDuration: Int = 0
    /**
     * The adapter is built on this same list instance, so the list is mutated in place and then
     * notifyDataSetChanged is called, rather than being replaced.
     */
    private val activityItems: ArrayList<MyActivitiesItems> = ArrayList()
    /**
     * Adapter position awaiting a dialog answer or activity result; -1 means no item, which
     * onActivityResult reads as the delete flow.
     */
    private var mSharePos = -1

    /**
     * Runs on every emission of the ViewModel's record list and rebuilds the displayed items from
     * scratch.
     */
    private val activityObserver = Observer<List<MyActivity>> { shapes ->
        try {
            activityItems.clear()
            // One timestamp is used for the whole pass, so every record is measured against the
            // same moment.
            val timeStamp = System.currentTimeMillis()
            for (s in shapes) {
                val diff = timeStamp - s.tracingTimeStamp
                // Counts whole retention periods elapsed: with mRecordDuration 24, a record 30
                // hours old gives 1 and is deleted, while one 23 hours old gives 0 and is kept.
                val remainingTime = if (mRecordDuration > 0) diff / (mRecordDuration * 60 * 60 * 1000) else 0L
                if (remainingTime > 0) {
                    // Deletion runs on the IO dispatcher, off the main thread, and the expired
                    // record is not added to this pass.
                    CoroutineScope(Dispatchers.IO).launch {
                        AppDatabase.getDatabase().daoProgress().deleteMyActivity(s)
                    }
                } else {
                    // The image path is built from the app root, the MY_Activity_ScreenShot
                    // segment, the record id and ".jpg".
                    val imgPath = FileManager.getInstance().getAppRootPath(AppController.getInstance()) + FileManager.getInstance().MY_Activity_ScreenShot + s.id + ".jpg"
                    val date = NetworkTimeManager.getInstance().convertTimeStampToDate(s.tracingTimeStamp, 5)
                    // Records whose image file is missing are skipped silently, so the list can be
                    // shorter than the database.
                    if (FileManager.getInstance().IsFileExists(imgPath)) {
                        activityItems.add(MyActivitiesItems(s.activityId, s.packId, s.name, date, imgPath, s.rating))
                    }
                }
            }

            updateUI()
            mAdapter?.notifyDataSetChanged()

        } catch (e: Exception) {
            Logger.error(TAG, e.localizedMessage)
            updateUI()
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Registers an image path with MediaStore, choosing the path column by platform level, then
     * requests a media scan and confirms with a snackbar.
     */
    private fun addImageToGallery(filePath: String, context: Context) {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, filePath)
        } else {
            values.put(MediaStore.MediaColumns.DATA, filePath)
        }
        context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        addMediaToGallery(Uri.parse(filePath))
        showSnackBar(this.getString(R.string.al_cb_save_image_success), ContextCompat.getColor(this@MyActivities, R.color.clr_flag_english_dd))
    }

    /**
     * Asks the media scanner to index the file at uri; a null uri does nothing, and any broadcast
     * failure is ignored.
     */
    private fun addMediaToGallery(uri: Uri?) {
        if (uri == null) {
            return
        }
        try {
            val intent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
            intent.data = uri
            // The broadcast is sent through the application context, not this activity.
            AppController.getInstance().applicationContext.sendBroadcast(intent)
        } catch (e: Exception) {

        }
    }

    /**
     * Reads the retention hours from the VideoLibrary plist. Without the map or the key, it
     * returns the current field value, which is 0 when called from onCreate. A non-numeric value
     * makes toInt throw NumberFormatException, which is not caught here.
     */
    private fun myActivityRecordDuration(): Int {
        val map = VideoLibrary.getInstance().plistData
        return if (null != map && map.containsKey("MyActivityRecordDuration")) {
            map["MyActivityRecordDuration"].toString().toInt()
        } else mRecordDuration
    }

    /**
     * Sizes the views from DeviceConfig, wires the adapter and click listeners, and subscribes to
     * the record list; it must run after setContentView and after mRecordDuration is set.
     */
    private fun init() {
        // List height is 76% of screen height, e.g. 820 px on a 1080 px tall screen (0.76 × 1080 =
        // 820.8, truncated).
        val height = (DeviceConfig.Height * 0.76).toInt()
        // Screens with a ratio below 1.5 get 15% of the width as padding, others get 14%.
        var videoPadding = if (DeviceConfig.DeviceRatio < 1.5) {
            (DeviceConfig.Width * 0.15).toInt()
        } else {
            (DeviceConfig.Width * 0.14).toInt()
        }

        // Text sizes are fractions of screen height in pixels. For a 1080 px height with a ratio
        // of 1.5 or more, this gives 70.2 px for the empty-state text and 0.075 × 1080 = 81 px for
        // the titles.
        val bottomTxtSize = if (DeviceConfig.DeviceRatio < 1.5) {
            0.05f
        } else {
            0.065f
        }.times(DeviceConfig.Height)

        val titleTxtSize = if (DeviceConfig.DeviceRatio < 1.5) {
            0.055f
        } else {
            0.075f
        }.times(DeviceConfig.Height)

        findViewById<CircledBgLayout>(ViewIds.bg)?.drawDefaultBg(ContextCompat.getColor(this@MyActivities, R.color.bg_default), ContextCompat.getColor(this@MyActivities, R.color.drop_shadow_color), ContextCompat.getColor(this@MyActivities, R.color.bg_circles_default))
        val btnSize = LayoutParamsHelper.iconSize()
        LayoutParamsHelper.backBtnStandaloneParams(findViewById<ImageView>(ViewIds.back_btn))
        LayoutParamsHelper.backBtnParams(findViewById<ImageView>(ViewIds.delete_btn))
        LayoutParamsHelper.backBtnParams(findViewById<ImageView>(ViewIds.info_btn))

        // The left margin of the icon row is 12% of the standard icon size.
        LayoutParamsHelper.initParams(findViewById<LinearLayout>(ViewIds.icon_layout), mLeftMargin = (btnSize * 0.12f).toInt())
        LayoutParamsHelper.initParams(findViewById<RecyclerView>(ViewIds.recycler), 0, height)
        LayoutParamsHelper.padding(findViewById<RecyclerView>(ViewIds.recycler), videoPadding, 0, 0)
        LayoutParamsHelper.initParams(findViewById<CustomTextView>(ViewIds.title1), mBottomMargin = (titleTxtSize * 0.1f).toInt())
        LayoutParamsHelper.initParams(findViewById<CustomTextView>(ViewIds.title2), mBottomMargin = (titleTxtSize * 0.05f).toInt())


        findViewById<CustomTextView>(ViewIds.no_data_txt)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomTxtSize)
        findViewById<CustomTextView>(ViewIds.title1)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize)
        findViewById<CustomTextView>(ViewIds.title2)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize)
        findViewById<CustomTextView>(ViewIds.title3)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize)
        findViewById<RecyclerView>(ViewIds.recycler)?.let {
            // The adapter receives activityItems by reference and this activity as its item click
            // listener.
            mAdapter = MyActivitiesAdapter(this, activityItems, this);
            mAdapter?.setSize(height)
            // Turning off clipToPadding lets items scroll into the padded area instead of being
            // cut off at it.
            it.clipToPadding = false
            it.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            it.addItemDecoration(SpaceItemDecoration(0, 0, videoPadding, 0))
            it.setHasFixedSize(true)
            it.adapter = mAdapter
        }

        findViewById<CustomTextView>(ViewIds.no_data_txt)?.text = this.getString(R.string.my_activity_no_records)
        findViewById<CustomTextView>(ViewIds.no_data_txt)?.setOnClickListener(this)

        // The observer is attached only after the adapter exists, so the first emission can notify
        // it.
        myActivityVM = ViewModelProvider(this).get(MyActivityViewModel::class.java)
        myActivityVM?.myActivityList?.observe(this, activityObserver)

        findViewById<ImageView>(ViewIds.back_btn)?.setOnClickListener(this)
        findViewById<ImageView>(ViewIds.delete_btn)?.setOnClickListener(this)
        findViewById<ImageView>(ViewIds.info_btn)?.setOnClickListener(this)
    }

    /**
     * Called only after a confirmed, parent-approved delete. It resets the screen to its empty
     * state before asking ActivityScreenshots to delete the stored activities.
     */
    private fun onDataCleared() {
        ViewVisibilityUtils.showHideView(findViewById<CustomTextView>(ViewIds.no_data_txt), true)
        activityItems.clear()
        // Saved positions refer to the old list and must not carry over.
        savedImageArray.clear()
        mAdapter?.notifyDataSetChanged()
        updateUI()

        ActivityScreenshots.deleteAllMyActivities()
    }

    /**
     * Decodes the image and writes a timestamp-named JPEG at quality 100 into the public Pictures
     * folder: through MediaStore on Android 10 and later, and as a direct file before that. If
     * decoding returns null, assigning it to the non-null bitmap throws, and that and every other
     * exception are swallowed.
     */
    private fun saveImageToStorage(imgPath: String) {
        try {
            val outStream: OutputStream?
            val bitmap: Bitmap = BitmapFactory.decodeFile(imgPath, BitmapFactory.Options())

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, "${System.currentTimeMillis()}.jpg")
                    put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                }

                val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                // A failed insert gives a null uri and therefore no stream, so nothing is written.
                outStream = uri?.let { contentResolver.openOutputStream(it) }
            } else {
                val imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
                val image = File(imagesDir, "${System.currentTimeMillis()}.jpg")
                outStream = FileOutputStream(image)
            }

            outStream?.let {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            }
            outStream?.close()
        } catch (e: Exception) {

        }
    }

    /**
     * Captures the on-screen card at pos into a temporary JPEG in the cache folder and hands it,
     * with imgPath and the store link, to ActivityNavigator for sharing. If that position has no
     * view holder, for example because it is scrolled off screen, nothing happens.
     */
    private fun share(pos: Int, imgPath: String) {
        var fOutputStream: FileOutputStream? = null
        val mRecyclerView = findViewById<RecyclerView>(ViewIds.recycler)
        // Get root view
        val view = mRecyclerView?.findViewHolderForAdapterPosition(pos)?.itemView
        // The share icon is hidden first so it does not appear in the captured image.
        view?.let { view ->
            view.findViewById<StateListImageView>(ViewIds.share)?.visibility = View.INVISIBLE
            // Enables drawing cache
            view.isDrawingCacheEnabled = true
            // Draw the view
            view.buildDrawingCache(true)
            val cache = view.drawingCache

            // The capture is taken before the drawing cache is disabled.
            val b = Bitmap.createBitmap(cache)

            // Disables drawing cache
            view.isDrawingCacheEnabled = false
            try {
                // Create the file name
                val f = File.createTempFile(
                    "_temp_my_activity_share",
                    ".jpg",
                    this@MyActivities.cacheDir
                )
                Logger.debug("MyActivitiesFragment", "path " + f.absolutePath)
                // Outputs the stream to save the image
                fOutputStream = FileOutputStream(f)
                // Compress
                b.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream)
                // Shares the file
                ActivityNavigator.getInstance().shareFile(
                    this@MyActivities, f, imgPath,
                    "Share with...", ExternalAppLauncher.getPlayStoreUrl(this@MyActivities)
                )
                // Flush the stream
                fOutputStream.flush()
            } catch (e: Exception) {
                // Catches exceptions
                Logger.error("MyActivitiesFragment", e.localizedMessage)
            } finally {
                // Runs on success and failure alike, so the icon is restored and the bitmap
                // released in both cases.
                view.findViewById<StateListImageView>(ViewIds.share)?.visibility = View.VISIBLE
                b.recycle()
                // If the stream is opened, close it
                fOutputStream?.close()
            }
        }
    }

    /**
     * An empty list shows the no-data text and hides the delete button and the list; a non-empty
     * list does the reverse.
     */
    private fun updateUI() {
        ViewVisibilityUtils.showHideView(findViewById<CustomTextView>(ViewIds.no_data_txt), activityItems.isEmpty())
        ViewVisibilityUtils.showHideView(findViewById<ImageView>(ViewIds.delete_btn), !activityItems.isEmpty())
        ViewVisibilityUtils.showHideView(findViewById<RecyclerView>(ViewIds.recycler), !activityItems.isEmpty())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_activities)
        // Must come before init, because init subscribes the observer that divides by this value.
        mRecordDuration = myActivityRecordDuration()
        init()
    }

    /**
     * Positions already saved to the gallery in this session, used to refuse a second save of the
     * same item; cleared only by onDataCleared.
     */
    private val savedImageArray = ArrayList<Int>()

    /**
     * Handles only the share control; other action types are ignored.
     */
    override fun onItemClick(actionType: Int, clickedPosition: Int, item: MyActivitiesItems) {
        if (actionType == R.id.share) {
            // Same one-second guard as onClick: a tap within 1000 ms of the last accepted one is
            // dropped.
            if (SystemClock.elapsedRealtime() - mLastClickedMillis < 1000L) {
                return
            }
            mLastClickedMillis = SystemClock.elapsedRealtime()
            SoundService.playSound(
                applicationContext,
                R.raw.gamebuttonclicked
            )
            // Remembered for the dialog callback, which reads it to pick the item.
            mSharePos = clickedPosition
            // Request code 1806 is the code OnDialogDownloadBtnClickListener checks, and passing
            // this routes the answer to the overrides below.
            SharedComponentsManager.getInstance().subscriptionValidation.setActiveInternetView(
                this@MyActivities,
                this.getString(R.string.Save_to_gallery_title),
                "",
                this.getString(R.string.Save_to_gallery_content),
                this.getString(R.string.al_no_btn),
                this.getString(R.string.al_yes_btn),
                this,
                1806
            )
        }
    }

    /**
     * Copies an image into the gallery. On Android 10 and later, it decodes the file and writes a
     * JPEG under Pictures named after the file; earlier versions only insert a MediaStore row
     * pointing at the existing file. The success snackbar is shown whether or not anything was
     * written.
     */
    @Throws(FileNotFoundException::class)
    fun saveMediaToStorage(filePath: String) {
        // Takes the text after the last slash, e.g. "/a/b/12.jpg" gives "12.jpg"; with no slash,
        // lastIndexOf gives -1 and the whole path is kept.
        val mImagename: String = filePath.substring(
            filePath.lastIndexOf(
                '/'
            ) + 1
        )
        Logger.debug(
            "MyActivitiesFragment",
            "onActivityResult:: saveMediaToStorage -> $mImagename"
        )
        Logger.debug(
            "MyActivitiesFragment",
            "onActivityResult:: saveMediaToStorage -> " + Environment.DIRECTORY_PICTURES
        )
        // Same value as mImagename; this copy is the one used as the display name.
        val image = filePath.substring(
            filePath.lastIndexOf(
                '/'
            ) + 1
        )
        var fos: OutputStream? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val bitmap: Bitmap =
                BitmapFactory.decodeFile(filePath, BitmapFactory.Options())
            this.getContentResolver()?.let { resolver ->
                val contentValues = ContentValues().apply {
                    put(
                        MediaStore.MediaColumns.DISPLAY_NAME,
                        image
                    )
                    put(
                        MediaStore.MediaColumns.MIME_TYPE,
                        "image/jpg"
                    )
                    put(
                        MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES
                    )
                }
                val imageUri: Uri? = resolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues
                )
                fos = imageUri?.let { resolver.openOutputStream(it) }
                // use closes the stream once compress returns or throws.
                fos?.use {
                    bitmap.compress(
                        Bitmap.CompressFormat.JPEG,
                        100,
                        it
                    )
                }
            }
        } else {
            // No bytes are copied on this branch; the DATA column points MediaStore at the file
            // where it already is.
            val values = ContentValues()
            values.put(
                MediaStore.Images.Media.DATE_TAKEN,
                System.currentTimeMillis()
            )
            values.put(
                MediaStore.Images.Media.MIME_TYPE,
                "image/jpeg"
            )
            values.put(
                MediaStore.MediaColumns.DATA,
                filePath
            )
            this.getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        }
        showSnackBar(this.getString(R.string.al_cb_save_image_success), ContextCompat.getColor(this@MyActivities, R.color.clr_flag_english_dd))
    }

    /**
     * Clears the list, then detaches the observer and the adapter, so the ViewModel's list no
     * longer calls activityObserver and the RecyclerView drops its adapter reference.
     */
    override fun onDestroy() {
        super.onDestroy()

        activityItems.clear()

        myActivityVM?.myActivityList?.removeObservers(this)
        myActivityVM = null

        findViewById<RecyclerView>(ViewIds.recycler)?.adapter = null
        mAdapter = null
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * Tapping No on the save dialog only logs; mSharePos is left as it was.
     */
    override fun OnCancelBtnClickListener(requestCode: Int) {
        Logger.debug(
            "MyActivitiesFragment",
            "onActivityResult:: OnCancelBtnClickListener -> $requestCode"
        )
    }

    /**
     * Called when Yes is tapped on a dialog opened with this activity as listener; only request
     * 1806 (save to gallery) is handled.
     */
    override fun OnDialogDownloadBtnClickListener(requestCode: Int) {
        Logger.debug(
            "MyActivitiesFragment",
            "onActivityResult:: OnDialogDownloadBtnClickListener -> $requestCode"
        )

        if (requestCode == 1806) {
            // Keyed by adapter position, so a repeat request for the same position only shows the
            // already-saved message and leaves mSharePos set.
            if (savedImageArray.contains(mSharePos)) {
                showSnackBar(this.getString(R.string.activity_already_saved), ContextCompat.getColor(this@MyActivities, R.color.clr_flag_english_dd))
            } else {
                savedImageArray.add(mSharePos)
                val item = activityItems[mSharePos]
                Logger.debug(
                    "MyActivitiesFragment",
                    "onActivityResult:: OnDialogDownloadBtnClickListener -> " + item.imgPath
                )
                // The copy itself is done by PackUtil, not by saveMediaToStorage in this class.
                PackUtil.saveMediaToStorage(this, item.imgPath)
                showSnackBar(this.getString(R.string.activity_save_image_success), ContextCompat.getColor(this@MyActivities, R.color.clr_flag_english_dd))
                mSharePos = -1
            }
        }
    }

    /**
     * The click sound is played before the default back handling runs.
     */
    override fun onBackPressed() {
        SoundService.playSound(this@MyActivities, R.raw.game_click_game_home)
        super.onBackPressed()
    }

    /**
     * Handles the parental check result; both codes must match, and the infix and evaluates both
     * comparisons.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.debug(
            "MyActivitiesFragment",
            "onActivityResult:: requestCode -> $requestCode"
        )
        Logger.debug(
            "MyActivitiesFragment",
            "onActivityResult:: resultCode -> $resultCode"
        )

        // 1802 is the value the delete dialog passes to setParentalActivity.
        if ((resultCode == 1802) and (requestCode == 20192)) {
                // The delete button sets mSharePos to -1 before opening its dialog, so -1 here
                // means an approved delete: the records are wiped and the event is tracked.
                if (mSharePos == -1) {
                    AnalyticsManager.getInstance().setEventName("Learning_UI_Action")
                            .setId("My Activity Delete").setCategory("My Activity")
                            .startTracking()
                    onDataCleared()
                } else {
                    // Otherwise a share position is pending: only an analytics event is sent with
                    // the item's ids, and the position is reset.
                    val item = activityItems[mSharePos]
                    AnalyticsManager.getInstance().setEventName("Learning_UI_Action")
                            .setId(item.activityId).setCategory("My Activity Share")
                            .setVariant(item.packId).startTracking()
                    mSharePos = -1
                }

        }
    }

    /**
     * Routes taps on the back, background, empty-state, delete and info controls. Any tap within
     * one second of the previous accepted one is dropped; for example, with taps at 5000 ms and
     * 5600 ms elapsed, the second is ignored.
     */
    override fun onClick(v: View?) {
        //click time difference
        if (SystemClock.elapsedRealtime() - mLastClickedMillis < 1000L) {
            return
        }
        mLastClickedMillis = SystemClock.elapsedRealtime()
        if (v == findViewById<ImageView>(ViewIds.back_btn)) {
            onBackPressed()
        } else if (v == findViewById<CircledBgLayout>(ViewIds.bg) || v == findViewById<CustomTextView>(ViewIds.no_data_txt)) {
            // Background and empty-text taps act as back only when there is nothing to show.
            if (activityItems.isEmpty()) {
                onBackPressed()
            }
        } else if (v == findViewById<ImageView>(ViewIds.delete_btn)) {
            SoundService.playSound(
                this@MyActivities,
                R.raw.gamebuttonclicked
            )

            // Marks the flow as a delete, so onActivityResult clears the data instead of treating
            // the result as a share.
            mSharePos = -1
            SharedComponentsManager.getInstance().subscriptionValidation.setActiveInternetView(
                this@MyActivities,
                this.getString(R.string.al_alert_title).uppercase(Locale.getDefault()),
                "",
                this.getString(R.string.my_activities_delete),
                this.getString(R.string.al_no_btn),
                this.getString(R.string.al_yes_btn), object : BaseListener {
                    override fun OnCancelBtnClickListener(requestCode: Int) {

                    }

                    // Tapping Yes on the delete dialog does not delete directly; it opens the
                    // parental check with 1802, and onActivityResult handles the result.
                    override fun OnDialogDownloadBtnClickListener(requestCode: Int) {
                        ActivityNavigator.getInstance()
                                .setParentalActivity(this@MyActivities, false, 1802)
                    }
                },
                1032
            )
        } else if (v == findViewById<ImageView>(ViewIds.info_btn)) {
            SoundService.playSound(
                this@MyActivities,
                R.raw.gamebuttonclicked
            )

            // An info dialog with a single OK button and no listener; its message embeds
            // mRecordDuration as the retention period in hours.
            SharedComponentsManager.getInstance().subscriptionValidation.setActiveInternetView(
                this@MyActivities,
                this.getString(R.string.al_info_title),
                "",
                java.lang.String.format(
                    this.getString(R.string.my_activities_info_msg),
                    mRecordDuration
                ),
                this.getString(R.string.al_ok_btn),
                "",
                null,
                1029
            )
        }
    }

    companion object {
        /**
         * Log tag for errors; the debug lines use the same text as a literal.
         */
        const val TAG = "MyActivitiesFragment"
    }
}
