/*
 * Loads the learning catalogue, a JSON "plist", and turns it into an ordered list of supported
 * packs plus background colours, which it publishes through LiveData. loadActivities posts work on
 * the background handler and picks one of two paths. It can read the local or bundled catalogue
 * directly, or it can first fire a Volley zip request whose ZipInfoCallback records what changed
 * before reading. initPlistLocally runs sortPacks and then updateSizeAndColors, and posts the
 * results on the UI handler. The "latest_learning" preference is shared state: saveLatestLearning
 * writes it, sortPacks reads its newPacks to reorder packs, and updateSizeAndColors reads its
 * newActivities to pick each colour source.
 */
package com.syvinor.tamilapp.learning.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.syvinor.commons.viewmodel.BaseViewModel
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.learning.manager.LanguageDataLoader
import com.syvinor.tamilapp.learning.manager.LearningConstants
import com.syvinor.tamilapp.learning.model.LActGameObj
import com.syvinor.tamilapp.learning.model.LConfigObj
import com.syvinor.tamilapp.learning.model.LNewPackObj
import com.syvinor.tamilapp.learning.model.LearnPackObj
import com.syvinor.tamilapp.learning.model.PlistObj
import com.syvinor.tamilapp.learning.util.PackUtil
import com.syvinor.tamilapp.manager.FileManager
import com.syvinor.tamilapp.model.VideoLibrary
import com.syvinor.tamilapp.utility.NetworkUtils
import com.syvinor.tamilapp.utility.PreferenceData
import com.syvinor.tamilapp.volley.VolleyRequestHelper
import logging.Logger
import com.google.gson.Gson

class LearningPackViewModel(application: Application) : BaseViewModel(application) {

    companion object {
        const val TAG = "LPackVM"

        /**
         * Builds the pack list in stages: drop duplicate ids, drop unsupported packs, strip
         * unsupported activities, and keep only packs with activities left. Then, if
         * sortPacksByNew is set and "latest_learning" exists, each newPacks entry whose parentId
         * matches a kept pack moves that pack to the front and marks it new, in newPacks order.
         * For example, packs [A,B,C] with newPacks parentIds [C,A] become [C,A,B]. A null plistObj
         * or null packs gives an empty list before reordering.
         */
        fun sortPacks(context: Context?, plistObj: PlistObj?, sortPacksByNew: Boolean = true): ArrayList<LearnPackObj> {
            var packList = ArrayList<LearnPackObj>()

            if (plistObj?.learning?.packs != null) {
                var learnPackObjs: List<LearnPackObj>? = plistObj.learning?.packs
                // distinctBy keeps the first pack seen for each id.
                learnPackObjs = learnPackObjs?.distinctBy { it.id }

                val supportedPacks = learnPackObjs
                    ?.filter { pack -> PackUtil.isPackSupported(pack) }

                supportedPacks
                    ?.forEach {
                        PackUtil
                            .removeUnsupportedActivities(context, it)
                            ?.let { packObj ->
                                Logger.debug("PackUtilunsupportpacks", " for each:: ->$packObj")
                                // A pack whose activities were all removed, or were null, is left
                                // out entirely.
                                if (!packObj.activities.isNullOrEmpty()) {
                                    Logger.debug("PackUtilSortpack", " activities not empty:: ->$packObj")
                                    packList.add(packObj)
                                }
                            }
                    }
            }

            if (sortPacksByNew && PreferenceData.getInstance().IsKeyContains("latest_learning")) {
                Logger.info(TAG, "initPlistLocally:: newPackObjs ${PreferenceData.getInstance().getStringData("latest_learning")}")
                // If this yields null, the ?. chain below does nothing and the order stays as
                // built above.
                val learnConfigData = Gson().fromJson(PreferenceData.getInstance().getStringData("latest_learning"), LConfigObj::class.java)

                var newPackList = ArrayList<LearnPackObj>()

                learnConfigData?.newPacks
                    ?.forEach { newPackObj ->
                        val existingPack = packList.firstOrNull {
                            it.id == newPackObj.parentId
                        }
                        existingPack?.let { value ->
                            value.new = true
                            // Removing the pack before re-adding it keeps it from appearing twice.
                            // A repeated parentId then finds nothing, so it is not duplicated
                            // either.
                            packList.removeAll { it.id == existingPack.id }
                            newPackList.add(value)
                        }
                    }

                // Inserting at index 0 places the new packs first while keeping their newPacks
                // order.
                packList.addAll(0, newPackList)
            }

            Logger.debug("sorpacksLPackVM", "::$packList")

            return packList
        }

        /**
         * Stores under "latest_learning" what a new catalogue adds to the one it replaces: the packs
         * whose id is new, and the activities whose id is new in their pack (all activities of a
         * new pack). The readers move these to the front and tag them new. flag is 1 when
         * anything was added.
         */
        fun saveLatestLearning(oldPlistObj: PlistObj?, newPlistObj: PlistObj?) {
            val newPacks = newPlistObj?.learning?.packs ?: return
            // With no old catalogue, every pack and every activity counts as new.
            val oldPacks = oldPlistObj?.learning?.packs ?: ArrayList()
            val latestPacks = ArrayList<LNewPackObj>()
            val latestActivities = ArrayList<LNewPackObj>()

            newPacks.forEach { pack ->
                val oldPack = oldPacks.firstOrNull { it.id == pack.id }
                if (oldPack == null) {
                    // parentId is set to the pack's own id so that sortPacks can match it against
                    // the pack list.
                    latestPacks.add(LNewPackObj(pack.id, pack.id, pack.title ?: "", pack.thumb, pack.type, "", "", ""))
                }
                pack.activities?.forEach { act ->
                    if (oldPack?.activities?.any { it.id == act.id } != true) {
                        latestActivities.add(
                            LNewPackObj(act.id, pack.id, act.title, act.thumb, act.type, act.tracingType ?: "", act.gameType ?: "", "")
                        )
                    }
                }
            }

            val flag = if (latestPacks.isEmpty() && latestActivities.isEmpty()) 0 else 1
            // This overwrites any earlier record, so only the most recent catalogue change is
            // kept.
            PreferenceData.getInstance()
                .setStringData("latest_learning", Gson().toJson(LConfigObj(latestPacks, latestActivities, flag)))
        }
    }

    /**
     * Holds the list from sortPacks and is posted on the UI handler after the colours.
     */
    var packDatas: MutableLiveData<List<LearnPackObj>?> = MutableLiveData()

    /**
     * Colours are appended only for tracing, mixed and CB packs that yield an activity, so its
     * positions follow those packs alone.
     */
    var bgColorDatas: MutableLiveData<List<Int>?> = MutableLiveData()

    /**
     * For each pack, sets totalActSize and, for tracing, mixed and CB packs, adds one colour. The
     * colour comes from the first activity listed in newActivities of "latest_learning", or else
     * from the pack's first activity. Other pack types get a size but no colour.
     */
    private fun updateSizeAndColors(packList: java.util.ArrayList<LearnPackObj>) {
        val mLearningDir = LearningConstants.getLearningDir(context)

        val baseUrl = VideoLibrary.getInstance().getmBaseLearningUrl()
        val colorList = ArrayList<Int>()

        // Declared outside the loop, but each pack's .let assigns it, including null when nothing
        // matches, so no value carries over from the previous pack.
        var displayActivity: Any? = null
        val newActivities = ArrayList<LNewPackObj>()

        if (PreferenceData.getInstance().IsKeyContains("latest_learning")) {
            Gson()
                .fromJson(PreferenceData.getInstance().getStringData("latest_learning"), LConfigObj::class.java)
                .newActivities?.let { newActivities.addAll(it) }

            Logger.info("LActivityVM", "newActivities:: ${Gson().toJson(newActivities)}")
        }

        packList.forEach { packObj ->
            if (PackUtil.isTracingPack(packObj.type)) {
                val trackingObjs = packObj.activities
                // A tracing pack counts its raw activities; a null list counts as 0 and adds no
                // colour.
                val activities = trackingObjs?.size ?: 0

                Logger.debug("updateSizeAndColors", "::TracingPack->${trackingObjs?.size}")

                packObj.totalActSize = activities

                trackingObjs
                    ?.find { trackingObj ->
                        return@find if (newActivities.isNotEmpty()) {
                            newActivities.any { newActObj ->
                                trackingObj.id == newActObj.id
                            }
                        } else {
                            false
                        }
                    }
                    .let {
                        displayActivity = it
                    }

                if (displayActivity != null) {
                    colorList.add(
                        PackUtil.getActivityBgColor(
                            context, displayActivity!!
                        )
                    )

                } else {
                    trackingObjs?.firstOrNull()?.let {
                        colorList.add(
                            PackUtil.getActivityBgColor(
                                context, it
                            )
                        )
                    }

                }
            } else if (PackUtil.isMixedPack(packObj.type) || PackUtil.isCBPack(packObj.type)) {

                Logger.debug("updateSizeAndColors", "::MixedPack->${packObj.activities?.size}")

                // For mixed and CB packs, both the size and the colour come from the list returned
                // by sortAlgorithmForMixedPack, not from packObj.activities.
                val sortAlgorithmForMixedPack =
                    PackUtil.sortAlgorithmForMixedPack(
                        getApplication<Application>(),
                        mLearningDir.absolutePath,
                        baseUrl,
                        packObj
                    )

                packObj.totalActSize = sortAlgorithmForMixedPack.size

                sortAlgorithmForMixedPack
                    .find { activity ->
                        return@find if (newActivities.isNotEmpty()) {
                            // A game activity matches on its own id, and any activity matches on
                            // the id from PackUtil.getActivityId.
                            newActivities.any { newActivity ->
                                (activity is LActGameObj && activity.id == newActivity.id) ||
                                    PackUtil.getActivityId(activity) == newActivity.id
                            }
                        } else {
                            false
                        }
                    }
                    .let {
                        displayActivity = it
                    }

                if (displayActivity != null) {
                    colorList.add(
                        PackUtil.getActivityBgColor(
                            context, displayActivity!!
                        )
                    )

                } else {
                    sortAlgorithmForMixedPack.firstOrNull()
                        ?.let {
                            colorList.add(
                                PackUtil.getActivityBgColor(
                                    context, it
                                )
                            )
                        }
                }
            } else {
                val packSize = packObj.activities?.size ?: 0
                packObj.totalActSize = packSize

                Logger.debug("updateSizeAndColors", "::else part ->${packObj.activities?.size}")
            }

            Logger.info("ElapsedTime", "totalActSize:: ${packObj.totalActSize}")
        }

        Logger.info("ElapsedTime", "colors:: $colorList")

        // This method runs off the main thread, so setValue is posted to the UI handler.
        mUiHandler.post {
            bgColorDatas.setValue(colorList)
        }
    }

    /**
     * Uses the local catalogue file, first writing the bundled R.raw.learning_data to it when the
     * file is missing. If the existing file can't be read, it returns without posting anything.
     * Colours are posted before packDatas, so observers of both see the colours first.
     */
    internal fun initPlistLocally() {
        val plistFileData: String

        if (!FileManager.getInstance().checkPlistIsAvailable(context, FileManager.getInstance().mLearningFileName)) {
            plistFileData = FileManager.getInstance().writePlistFile(
                context,
                R.raw.learning_data,
                FileManager.getInstance().mLearningFileName
            )
        } else {
            plistFileData = FileManager.getInstance().readPlistDataFromFile(context, FileManager.getInstance().mLearningFileName)
                ?: return
        }

        Logger.info(TAG, "plist:: $plistFileData")

        val plistObj = Gson().fromJson(plistFileData, PlistObj::class.java)
        val packList = sortPacks(context, plistObj)

        updateSizeAndColors(packList)

        mUiHandler.post {
            packDatas.setValue(packList)
        }
    }

    /**
     * oldPlistData is the catalogue text from before the request, used to detect whether the
     * download changed it.
     */
    inner class ZipInfoCallback(private val oldPlistData: String?) : VolleyRequestHelper.VolleyCallback {

        override fun OnSuccessResponse(response: String?, code: Int) {
            Logger.info(TAG, "OnSuccessResponse:: $response")
            // Clearing this flag makes later loadActivities calls take the local path until
            // something sets it again.
            mUiHandler.post {
                PreferenceData.getInstance()
                    .setBooleanData("learning_zip_info_avail", false)
            }
            // A catalogue that really changed records what it adds; an unchanged one keeps the
            // earlier record.
            val newPlistData = FileManager.getInstance().readPlistDataFromFile(context, FileManager.getInstance().mLearningFileName)
            if (newPlistData != null && newPlistData != oldPlistData) {
                // A parse failure keeps the earlier record, and the catalogue is still loaded
                // below.
                try {
                    saveLatestLearning(
                        oldPlistData?.let { Gson().fromJson(it, PlistObj::class.java) },
                        Gson().fromJson(newPlistData, PlistObj::class.java)
                    )
                } catch (e: Exception) {
                    Logger.info(TAG, "latest_learning not saved:: ${e.message}")
                }
            }
            // Success and error both end in initPlistLocally, so the packs are published either
            // way from whatever file is present.
            initPlistLocally()
        }

        override fun OnErrorResponse(errorCode: Int) {
            Logger.info(TAG, "OnErrorResponse")
            initPlistLocally()
        }

        override fun OnTimeOutResponse(): Int {
            return 0
        }
    }

    /**
     * Returns packDatas at once; its value arrives later from the background work. If mBgHandler
     * is null, nothing is loaded.
     */
    fun loadActivities(): MutableLiveData<List<LearnPackObj>?>? {
        mBgHandler?.post {
            // The server is contacted only when "learning_zip_info_avail" is true and there is an
            // internet connection; otherwise the local catalogue is used.
            if (!PreferenceData.getInstance().getBooleanData("learning_zip_info_avail") || !NetworkUtils.getInstance().checkInternetConnection(
                    context
                )
            ) {
                Logger.info(TAG, "init:: check local")
                initPlistLocally()
            } else {
                Logger.info(TAG, "downloading from server getmLearningZipInfoUrl:: ${VideoLibrary.getInstance().getmLearningZipInfoUrl()}")
                // The catalogue in use before the server's one replaces it (the bundled one on a
                // first run).
                val oldPlistData = if (FileManager.getInstance().checkPlistIsAvailable(context, FileManager.getInstance().mLearningFileName))
                    FileManager.getInstance().readPlistDataFromFile(context, FileManager.getInstance().mLearningFileName)
                else LanguageDataLoader.loadJSONFromRaw(context, R.raw.learning_data)
                VolleyRequestHelper.getInstance().PlistZibRequest(VideoLibrary.getInstance().getmLearningZipInfoUrl(), ZipInfoCallback(oldPlistData), FileManager.getInstance().mLearningFileName)

                Logger.info(TAG, "init:: check in server")
            }
        }

        return packDatas
    }
}
