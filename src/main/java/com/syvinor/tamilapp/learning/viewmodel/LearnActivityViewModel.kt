/*
 * Builds the list of activity items shown for one learning pack and streams them to the UI through
 * LiveData. init stores the pack, its root folder and base URL, merges the ids of newly added
 * activities from preferences, and then queues either the child or the parent loader on the
 * background handler. Both loaders read the fields set by init, so init must run first. The child
 * loader picks a builder from the pack type; the builder resolves each activity's folder under the
 * root path, converts it through PackUtil into a typed object and posts it on the UI handler.
 * removePack and refreshActivity later reset or rebuild single entries and report them as
 * (position, item) pairs through updateData or updateDatas.
 */
package com.syvinor.tamilapp.learning.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.syvinor.commons.viewmodel.BaseViewModel
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.coloringbook.utility.LastModifiedComparator
import com.syvinor.tamilapp.learning.model.DownloadObj
import com.syvinor.tamilapp.learning.model.LActCBObj
import com.syvinor.tamilapp.learning.model.LActFreeDrawObj
import com.syvinor.tamilapp.learning.model.LActGameObj
import com.syvinor.tamilapp.learning.model.LActMixedGameObj
import com.syvinor.tamilapp.learning.model.LActTracingObj
import com.syvinor.tamilapp.learning.model.LConfigObj
import com.syvinor.tamilapp.learning.model.LNewPackObj
import com.syvinor.tamilapp.learning.model.LearnActivityObj
import com.syvinor.tamilapp.learning.model.LearnPackObj
import com.syvinor.tamilapp.learning.util.PackUtil
import com.syvinor.tamilapp.manager.FileManager
import com.syvinor.tamilapp.utility.PreferenceData
import json.JsonConverter
import logging.Logger
import java.io.File
import java.util.Arrays

class LearnActivityViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Receives one built item at a time. Every loader except the free draw builder and initChildCB
     * emits through it, with one setValue per item, in the order the items are processed.
     */
    var addData: MutableLiveData<Any> = MutableLiveData()
    /**
     * Receives a complete list in one emission; the free draw builder and initChildCB use it.
     */
    var addDatas: MutableLiveData<ArrayList<Any>> = MutableLiveData()

    /**
     * Carries a (list position, rebuilt item) pair from removePack and refreshActivity so the
     * observer can replace one entry in place. refreshActivity only emits after it finds a match,
     * so its positions are real indexes into the list it was given.
     */
    var updateData: MutableLiveData<Pair<Int, Any>> = MutableLiveData()
    /**
     * Carries several (position, item) pairs at once; only the GAME branch of refreshActivity
     * fills it, pairing game entries in the caller's list with their rebuilt objects.
     */
    var updateDatas: MutableLiveData<ArrayList<Pair<Int, Any>>> = MutableLiveData()

    /**
     * Set by init and read later by the runnables queued on the background handler, so they must
     * hold their values before those runnables run.
     */
    private var packObj: LearnPackObj? = null
    /**
     * Stays null for FREEDRAW packs, together with baseUrl, because free draw items come from the
     * app's saved drawing folder instead of the pack folder.
     */
    private var rootFilePath: String? = null
    private var baseUrl: String? = null

    /**
     * Volatile because init writes it on the calling thread and the background loaders read it. It
     * is only ever replaced by a new list and never changed in place, so a reader sees either the
     * old list or the complete new one.
     */
    @Volatile
    private var newActivityIds: ArrayList<LNewPackObj> = ArrayList()

    // initialize
    fun init(packObj: LearnPackObj?, rootFilePath: String?, baseUrl: String?, isChild: Boolean = true) {
        // All three inputs are required, even for FREEDRAW, where two of them are dropped right
        // after. If any is null the call only logs and returns: nothing is loaded and no LiveData
        // emits.
        if (packObj == null || rootFilePath == null || baseUrl == null) {
            Logger.error(
                TAG, "Either \n\npackObj -> $packObj\n" +
                        "rootFilePath -> $rootFilePath\n" +
                        "baseUrl -> $baseUrl\n" +
                        "is null"
            )
            return
        }
        this.packObj = packObj
        // Matches the exact uppercase string, as every type check below does; any other value
        // takes the else branch and keeps both path and URL.
        if (packObj.type == "FREEDRAW") {
            Logger.debug("onBindViewHolder rootfilepath", "::freedraw->$rootFilePath")
            Logger.debug("onBindViewHolder baseUrl", "::freedraw->$baseUrl")
            this.rootFilePath = null
            this.baseUrl = null
        } else {
            Logger.debug("onBindViewHolder rootfilepath", "::others->$rootFilePath")
            Logger.debug("onBindViewHolder baseUrl", "::others->$baseUrl")
            this.rootFilePath = rootFilePath
            this.baseUrl = baseUrl
        }
        // New ids are merged synchronously, before a loader is posted, so the loader's sort by
        // newness already sees them.
        initNewPacks()
        // isChild defaults to true. The child loader builds a specific object for each type, while
        // the parent loader emits default activity objects with their stored download progress. If
        // mBgHandler is null neither loader runs and nothing is emitted.
        if (isChild) {
            mBgHandler?.post(initChildActsRunnable)
        } else {
            mBgHandler?.post(initParentActsRunnable)
        }
    }

    /**
     * Drops the pack and the new-ids list when the view model is cleared. A queued runnable that
     * starts after this finds packObj null and stops at its null check.
     */
    override fun onCleared() {
        super.onCleared()
        packObj = null
        newActivityIds = ArrayList()
        baseUrl = null
    }

    /**
     * Reads the latest_learning preference as JSON into LConfigObj and appends its newActivities
     * to the current list. Example: with 2 entries already held and 3 in the config, the new list
     * holds 5; equal entries are not merged, so a repeated id appears twice. If the key is absent
     * or newActivities is null, the list stays as it was.
     */
    private fun initNewPacks() {
        if (PreferenceData.getInstance().IsKeyContains("latest_learning")) {
            val lConfigObj: LConfigObj = JsonConverter().fromJson(
                PreferenceData.getInstance().getStringData("latest_learning"), LConfigObj::class.java
            )
            lConfigObj.newActivities?.let {
                // A copy is built and then assigned, instead of calling addAll on the shared list,
                // so the volatile field is only ever replaced.
                newActivityIds = ArrayList(newActivityIds).apply { addAll(it) }
            }
            Logger.info(TAG, "initNewPacks:: ${JsonConverter().toJson(newActivityIds)}")
        }
    }

    /**
     * Runs on the background handler and chooses one builder from packObj.type. The builders'
     * return values are not kept; results reach the UI only through the LiveData posts inside
     * them. A null pack or null type does nothing, and a type string not listed matches no branch
     * and emits nothing.
     */
    private val initChildActsRunnable = Runnable {
        (packObj?.apply {
            type?.let { type ->
                when (type) {
                    "NUMBER", "ALPHABET", "SHAPE" -> {
                        Logger.debug("initchildtracingSHAPELAVM", "::$packObj")
                        initChildTracing(packObj)
                    }
                    "FUN COLORING", "MIXED" -> {
                        Logger.debug("initchildtracingMIXEDLAVM", "::$packObj")
                        initChildMixed(packObj)
                    }
                    "MIXEDGAME" -> {
                        Logger.debug("initchildtracingMixedGameLAVM", "::$packObj")
                        initChildMixedGameTamil(packObj)
                    }
                    "DRAGANDMATCH" -> {
                        Logger.debug("initchildtracingMIXEDLAVM", "::$packObj")
                        initChildDragAndMatch(packObj)
                    }
                    "FINDOBJECT" -> {
                        Logger.debug("initchildtracingMIXEDLAVM", "::$packObj")
                        initChildFindTheObject(packObj)
                    }
                    "GAME" -> {
                        // A GAME pack only logs here; no items are built or emitted for it.
                        Logger.debug("initchildtracingBalloon", "::$packObj")
                    }
                    "FREEDRAW" -> {
                        Logger.debug("initchildtracingFDRAWLAVM", "::$packObj")
                        Logger.debug("initChildActsRunnable", "::->$packObj")
                        initChildFreeDraw(packObj)
                    }
                }
            }
        })
    }

    /**
     * Builds one tracing item per activity, in the order PackUtil.sortTracingByNew returns for the
     * merged new-ids list. The folder for each activity is rootFilePath/id.
     */
    private fun initChildTracing(actObj: LearnPackObj?): ArrayList<Any> {
        val childActs = ArrayList<Any>()

        PackUtil.sortTracingByNew(newActivityIds, actObj?.activities, actObj).forEach { lActivityObj ->
            val activityFolder: File = File(rootFilePath, lActivityObj.id)

            // The old-activity check runs before the item builder reads the same folder, so the
            // builder works on whatever the check leaves in place. The default object passed to it
            // is built fresh for this call from the same inputs.
            PackUtil.checkAndDeleteOldActivity(
                context = context,
                f = activityFolder,
                mActivity = PackUtil.getDefActivityObj(
                    context = context,
                    rootPath = rootFilePath,
                    baseObjBuilderUrl = baseUrl,
                    activity = lActivityObj,
                    parentId = actObj?.id
                )
            )

            // Only the exact value LINKEDWORD selects the word builder; any other tracingType,
            // null included, uses the plain tracing builder.
            if (lActivityObj.tracingType == "LINKEDWORD") {
                val lActTObj =
                    PackUtil.getLActTWordObj(
                        context = context,
                        dir = activityFolder,
                        baseObjBuilderUrl = baseUrl,
                        parentId = actObj?.id,
                        activity = lActivityObj
                    )
                // LiveData.setValue may only run on the main thread, so each result is posted
                // through mUiHandler instead of being set from this background work. Posts on one
                // handler run in order, so the observer gets the items in list order.
                mUiHandler.post {
                    addData.setValue(lActTObj)
                }
                childActs.add(lActTObj)
            } else {
                val lActTObj =
                    PackUtil.getLActTracingObj(
                        context = context,
                        dir = activityFolder,
                        baseObjBuilderUrl = baseUrl,
                        parentId = actObj?.id,
                        activity = lActivityObj
                    )
                mUiHandler.post {
                    addData.setValue(lActTObj)
                }
                childActs.add(lActTObj)
            }

        }
        // Mirrors what was posted, one entry per activity.
        return childActs
    }

    /**
     * Builds items for FUN COLORING and MIXED packs from the list made by
     * sortAlgorithmForMixedPack and then reordered by sortMixedByNew. That list can hold both raw
     * LearnActivityObj entries and ready game objects, so each entry is classified by its runtime
     * class before any folder work.
     */
    private fun initChildMixed(actObj: LearnPackObj?): ArrayList<Any>? {
        // Only a present but empty activity list returns null, with no emission. A null list fails
        // this check because null == true is false, and goes on to the sort. Example: activities =
        // [] gives null, while activities = null continues.
        if (actObj?.activities?.isEmpty() == true) {
            return null
        }
        Logger.debug("mixedActsSortedList1", "::$actObj")
        val mixedChildActs: ArrayList<Any> = ArrayList<Any>()

        val mixedActsSortedList = PackUtil.sortAlgorithmForMixedPack(context = getApplication<Application>(), baseLearningName = rootFilePath, mBaseObjBuilderUrl = baseUrl, parentObj = actObj)
        Logger.debug("mixedActsSortedList", "::$mixedActsSortedList")
        val mixedActivities = PackUtil.sortMixedByNew(newActivityIds, mixedActsSortedList, actObj)

        mixedActivities.forEachIndexed { _, item ->

            Logger.debug("initChildMixedLAVM1", "::$item")

            when {

                // Game entries, either an already built LActGameObj or a raw activity typed GAME,
                // are forwarded as they are, with no folder check or conversion. This case is
                // tested first, so raw GAME activities are handled here and not in the type switch
                // below.
                item is LActGameObj || (item is LearnActivityObj && item.type == "GAME") -> {

                    mUiHandler.post {

                        addData.setValue(item)
                    }

                    mixedChildActs.add(item)

                }
                // Any other raw activity gets the same folder check as the tracing builder before
                // its type decides how it is converted. Entries of any other class match no branch
                // and are dropped.
                item is LearnActivityObj -> {
                    val lActivityObj = item

                    val activityFolder: File = File(rootFilePath, lActivityObj.id)

                    PackUtil.checkAndDeleteOldActivity(
                        context = context,
                        f = activityFolder,
                        mActivity = PackUtil.getDefActivityObj(
                            context = context,
                            rootPath = rootFilePath,
                            baseObjBuilderUrl = baseUrl,
                            activity = lActivityObj,
                            parentId = actObj?.id
                        )
                    )

                    // Types not listed in this switch emit nothing, although the folder check
                    // above has already run for them.
                    when (lActivityObj.type) {
                        "FUN COLORING" -> {

                            // Only the first object returned for the folder is used. When the call
                            // gives null or an empty list, the else branch emits the default
                            // activity object instead, so each FUN COLORING activity adds exactly
                            // one item.
                            val lActCBObj =
                                PackUtil.getLActCBObjs(activityFolder, actObj?.id, lActivityObj)
                                    ?.firstOrNull()

                            if (lActCBObj != null) {
                                mUiHandler.post {

                                    addData.setValue(lActCBObj)

                                }

                                mixedChildActs.add(lActCBObj)

                            } else {
                                val defActivityObj = PackUtil.getDefActivityObj(
                                    context = context,
                                    rootPath = rootFilePath,
                                    baseObjBuilderUrl = baseUrl,
                                    activity = lActivityObj,
                                    parentId = actObj?.id
                                )
                                mUiHandler.post {

                                    addData.setValue(defActivityObj)

                                }

                                mixedChildActs.add(defActivityObj)

                            }
                        }
                        "GAME" -> {
                            // Each game object built for the activity is emitted separately, so
                            // one activity can add several items, or none when the list is empty.
                            PackUtil.getLActGameObjs(
                                context = context,
                                dir = activityFolder,
                                baseObjBuilderUrl = baseUrl,
                                parentId = actObj?.id,
                                activity = lActivityObj
                            ).forEach { lActGameObj ->
                                mUiHandler.post {

                                    addData.setValue(lActGameObj)

                                }

                                mixedChildActs.add(lActGameObj)

                            }

                        }
                        "NUMBER", "ALPHABET", "MIXEDGAME", "SHAPE" -> {

                            // In this builder MIXEDGAME activities become tracing or word items,
                            // unlike initChildMixedGameTamil, which builds them with
                            // getLActMixedGameObj.
                            if (lActivityObj.tracingType == "LINKEDWORD") {
                                val lActTObj =
                                    PackUtil.getLActTWordObj(
                                        context = context,
                                        dir = activityFolder,
                                        baseObjBuilderUrl = baseUrl,
                                        parentId = actObj?.id,
                                        activity = lActivityObj
                                    )

                                mUiHandler.post {

                                    addData.setValue(lActTObj)

                                }

                                mixedChildActs.add(lActTObj)

                            } else {
                                val lActTObj =
                                    PackUtil.getLActTracingObj(
                                        context = context,
                                        dir = activityFolder,
                                        baseObjBuilderUrl = baseUrl,
                                        parentId = actObj?.id,
                                        activity = lActivityObj
                                    )
                                mUiHandler.post {

                                    addData.setValue(lActTObj)

                                }

                                mixedChildActs.add(lActTObj)

                            }

                        }
                    }
                }
            }

        }
        return mixedChildActs
    }

    /**
     * Same pipeline as initChildMixed, used for MIXEDGAME packs. The type switch differs: it has
     * no FUN COLORING case, and MIXEDGAME activities become mixed game objects. An empty activity
     * list returns null, while a null list continues.
     */
    private fun initChildMixedGameTamil(actObj: LearnPackObj?): ArrayList<Any>? {
        if (actObj?.activities?.isEmpty() == true) {
            return null
        }
        Logger.debug("mixedActsSortedList1", "::$actObj")
        val mixedChildActs: ArrayList<Any> = ArrayList<Any>()

        val mixedActsSortedList = PackUtil.sortAlgorithmForMixedPack(context = getApplication<Application>(), baseLearningName = rootFilePath, mBaseObjBuilderUrl = baseUrl, parentObj = actObj)
        Logger.debug("mixedActsSortedListMGame", "::$mixedActsSortedList")
        val mixedActivities = PackUtil.sortMixedByNew(newActivityIds, mixedActsSortedList, actObj)

        mixedActivities.forEachIndexed { _, item ->

            Logger.debug("initChildMixedLAVM1", "::$item")

            when {

                // Ready game objects and raw GAME activities pass through unchanged, as in
                // initChildMixed.
                item is LActGameObj || (item is LearnActivityObj && item.type == "GAME") -> {

                    mUiHandler.post {

                        addData.setValue(item)
                    }

                    mixedChildActs.add(item)

                }
                item is LearnActivityObj -> {
                    val lActivityObj = item

                    val activityFolder: File = File(rootFilePath, lActivityObj.id)

                    PackUtil.checkAndDeleteOldActivity(
                        context = context,
                        f = activityFolder,
                        mActivity = PackUtil.getDefActivityObj(
                            context = context,
                            rootPath = rootFilePath,
                            baseObjBuilderUrl = baseUrl,
                            activity = lActivityObj,
                            parentId = actObj?.id
                        )
                    )

                    when (lActivityObj.type) {
                        "GAME" -> {
                            PackUtil.getLActGameObjs(
                                context = context,
                                dir = activityFolder,
                                baseObjBuilderUrl = baseUrl,
                                parentId = actObj?.id,
                                activity = lActivityObj
                            ).forEach { lActGameObj ->
                                mUiHandler.post {

                                    addData.setValue(lActGameObj)

                                }

                                mixedChildActs.add(lActGameObj)

                            }

                        }
                        "NUMBER", "ALPHABET", "SHAPE" -> {

                            if (lActivityObj.tracingType == "LINKEDWORD") {
                                val lActTWordObj =
                                    PackUtil.getLActTWordObj(
                                        context = context,
                                        dir = activityFolder,
                                        baseObjBuilderUrl = baseUrl,
                                        parentId = actObj?.id,
                                        activity = lActivityObj
                                    )

                                mUiHandler.post {

                                    addData.setValue(lActTWordObj)

                                }

                                mixedChildActs.add(lActTWordObj)

                            } else {
                                val lActTracingObj =
                                    PackUtil.getLActTracingObj(
                                        context = context,
                                        dir = activityFolder,
                                        baseObjBuilderUrl = baseUrl,
                                        parentId = actObj?.id,
                                        activity = lActivityObj
                                    )
                                mUiHandler.post {

                                    addData.setValue(lActTracingObj)

                                }

                                mixedChildActs.add(lActTracingObj)

                            }

                        }
                        "MIXEDGAME" -> {
                            // One mixed game object per activity; it is logged and then emitted
                            // like the other items.
                            val lActMixedGameObj =  PackUtil.getLActMixedGameObj(context = context,
                                dir = activityFolder,
                                baseObjBuilderUrl = baseUrl,
                                parentId = actObj?.id,
                                activity = lActivityObj)
                            Logger.info("initChildMixedGameTamil::", ":: result -> $lActMixedGameObj")

                            mUiHandler.post {

                                addData.setValue(lActMixedGameObj)

                            }

                            mixedChildActs.add(lActMixedGameObj)
                        }
                    }
                }
            }

        }
        return mixedChildActs
    }

    /**
     * Builder for DRAGANDMATCH packs. Only raw LearnActivityObj entries are handled, so ready game
     * objects in the sorted list are skipped, and only the ALPHABET and DRAGANDMATCH types produce
     * items. An empty activity list returns null, as in the other mixed builders.
     */
    private fun initChildDragAndMatch(actObj: LearnPackObj?): ArrayList<Any>? {
        if (actObj?.activities?.isEmpty() == true) {
            return null
        }
        Logger.debug("mixedActsSortedList1", "::$actObj")
        val mixedChildActs: ArrayList<Any> = ArrayList<Any>()

        val mixedActsSortedList = PackUtil.sortAlgorithmForMixedPack(context = getApplication<Application>(), baseLearningName = rootFilePath, mBaseObjBuilderUrl = baseUrl, parentObj = actObj)
        Logger.debug("mixedActsSortedListMGame", "::$mixedActsSortedList")
        val mixedActivities = PackUtil.sortMixedByNew(newActivityIds, mixedActsSortedList, actObj)

        mixedActivities.forEachIndexed { _, item ->

            Logger.debug("initChildMixedLAVM1", "::$item")

            when {

                item is LearnActivityObj -> {
                    val lActivityObj = item

                    val activityFolder: File = File(rootFilePath, lActivityObj.id)

                    PackUtil.checkAndDeleteOldActivity(
                        context = context,
                        f = activityFolder,
                        mActivity = PackUtil.getDefActivityObj(
                            context = context,
                            rootPath = rootFilePath,
                            baseObjBuilderUrl = baseUrl,
                            activity = lActivityObj,
                            parentId = actObj?.id
                        )
                    )

                    when (lActivityObj.type) {
                        "ALPHABET" -> {

                            if (lActivityObj.tracingType == "LINKEDWORD") {
                                val lActTWordObj =
                                    PackUtil.getLActTWordObj(
                                        context = context,
                                        dir = activityFolder,
                                        baseObjBuilderUrl = baseUrl,
                                        parentId = actObj?.id,
                                        activity = lActivityObj
                                    )

                                mUiHandler.post {

                                    addData.setValue(lActTWordObj)

                                }

                                mixedChildActs.add(lActTWordObj)

                            } else {
                                val lActTracingObj =
                                    PackUtil.getLActTracingObj(
                                        context = context,
                                        dir = activityFolder,
                                        baseObjBuilderUrl = baseUrl,
                                        parentId = actObj?.id,
                                        activity = lActivityObj
                                    )
                                mUiHandler.post {

                                    addData.setValue(lActTracingObj)

                                }

                                mixedChildActs.add(lActTracingObj)

                            }

                        }
                        "DRAGANDMATCH" -> {
                            // Drag and match activities use the same getLActMixedGameObj call as
                            // MIXEDGAME and FINDOBJECT; here the result is emitted first and
                            // logged afterwards.
                            val lActMixedGameObj =  PackUtil.getLActMixedGameObj(context = context,
                                dir = activityFolder,
                                baseObjBuilderUrl = baseUrl,
                                parentId = actObj?.id,
                                activity = lActivityObj)

                            mUiHandler.post {

                                addData.setValue(lActMixedGameObj)

                            }
                            Logger.info("initChildDragAndMatch::", ":: result -> $lActMixedGameObj")

                            mixedChildActs.add(lActMixedGameObj)
                        }
                    }
                }
            }

        }
        return mixedChildActs
    }

    /**
     * Builder for FINDOBJECT packs, matching initChildDragAndMatch except that its second handled
     * type is FINDOBJECT. ALPHABET activities still become tracing or word items, and every other
     * entry is skipped.
     */
    private fun initChildFindTheObject(actObj: LearnPackObj?): ArrayList<Any>? {
        if (actObj?.activities?.isEmpty() == true) {
            return null
        }
        Logger.debug("mixedActsSortedList1", "::$actObj")
        val mixedChildActs: ArrayList<Any> = ArrayList<Any>()

        val mixedActsSortedList = PackUtil.sortAlgorithmForMixedPack(context = getApplication<Application>(), baseLearningName = rootFilePath, mBaseObjBuilderUrl = baseUrl, parentObj = actObj)
        Logger.debug("mixedActsSortedListMGame", "::$mixedActsSortedList")
        val mixedActivities = PackUtil.sortMixedByNew(newActivityIds, mixedActsSortedList, actObj)

        mixedActivities.forEachIndexed { _, item ->

            Logger.debug("initChildMixedLAVM1", "::$item")

            when {

                item is LearnActivityObj -> {
                    val lActivityObj = item

                    val activityFolder: File = File(rootFilePath, lActivityObj.id)

                    PackUtil.checkAndDeleteOldActivity(
                        context = context,
                        f = activityFolder,
                        mActivity = PackUtil.getDefActivityObj(
                            context = context,
                            rootPath = rootFilePath,
                            baseObjBuilderUrl = baseUrl,
                            activity = lActivityObj,
                            parentId = actObj?.id
                        )
                    )

                    when (lActivityObj.type) {
                        "ALPHABET" -> {

                            if (lActivityObj.tracingType == "LINKEDWORD") {
                                val lActTWordObj =
                                    PackUtil.getLActTWordObj(
                                        context = context,
                                        dir = activityFolder,
                                        baseObjBuilderUrl = baseUrl,
                                        parentId = actObj?.id,
                                        activity = lActivityObj
                                    )

                                mUiHandler.post {

                                    addData.setValue(lActTWordObj)

                                }

                                mixedChildActs.add(lActTWordObj)

                            } else {
                                val lActTracingObj =
                                    PackUtil.getLActTracingObj(
                                        context = context,
                                        dir = activityFolder,
                                        baseObjBuilderUrl = baseUrl,
                                        parentId = actObj?.id,
                                        activity = lActivityObj
                                    )
                                mUiHandler.post {

                                    addData.setValue(lActTracingObj)

                                }

                                mixedChildActs.add(lActTracingObj)

                            }

                        }
                        "FINDOBJECT" -> {
                            val lActMixedGameObj =  PackUtil.getLActMixedGameObj(context = context,
                                dir = activityFolder,
                                baseObjBuilderUrl = baseUrl,
                                parentId = actObj?.id,
                                activity = lActivityObj)

                            mUiHandler.post {

                                addData.setValue(lActMixedGameObj)

                            }
                            Logger.info("initChildFindtheObject::", ":: result -> $lActMixedGameObj")

                            mixedChildActs.add(lActMixedGameObj)
                        }
                    }
                }
            }

        }
        return mixedChildActs
    }

    /**
     * Builds the free draw list: a fixed first entry for a new drawing, then one entry per file in
     * the saved drawing folder. The whole list goes out in one addDatas emission instead of item
     * by item. actObj is dereferenced with !!, so it must be non-null; the child runnable passes
     * packObj, which init has set.
     */
    private fun initChildFreeDraw(actObj: LearnPackObj?): ArrayList<Any> {
        val lActFreeDrawObjs: ArrayList<Any> = ArrayList<Any>()

        val freeDrawSavedFolderPath: String =
            FileManager.getInstance().getAppRootPath(getApplication<Application>(), FileManager.getInstance().CB_SavedDrawing)
        val freeDrawSavedFolder: File = File(freeDrawSavedFolderPath)
        // The first entry is named NEW, uses the create-new string as its label, and has no file
        // path and a time of 0. It always sits at index 0, ahead of any saved drawing.
        lActFreeDrawObjs.add(
            (LActFreeDrawObj(
                "NEW",
                "",
                actObj!!.id,
                actObj.type,
                context.getString(R.string.cb_freedraw_create_new_btn),
                null,
                0L,
                freeDrawSavedFolder
            ))
        )

        // When the folder is missing or is not a directory, the list holds only the NEW entry.
        if (freeDrawSavedFolder.exists() && freeDrawSavedFolder.isDirectory) {
            val files: Array<File> = freeDrawSavedFolder.listFiles()
            // Sorting with LastModifiedComparator.LAST_MODIFIED_REVERSE happens before the loop,
            // so the saved entries follow that comparator's order after the NEW entry.
            Arrays.sort(files, LastModifiedComparator.LAST_MODIFIED_REVERSE)

            for (f in files) {
                // Files named .DS_Store are skipped. Example: a folder with two drawings and one
                // .DS_Store file gives three entries, NEW plus the two drawings.
                if (f.name == ".DS_Store") {
                    continue
                }
                // Each saved entry takes the file name as its first argument, the pack title or an
                // empty string when the title is null, the file's absolute path and its
                // last-modified time.
                lActFreeDrawObjs.add(
                    LActFreeDrawObj(
                        f.name,
                        "",
                        actObj.id,
                        actObj.type,
                        actObj.title ?: "",
                        File(freeDrawSavedFolder, f.name).absolutePath,
                        f.lastModified(),
                        freeDrawSavedFolder
                    )
                )
            }
        }
        mUiHandler.post {
            addDatas.setValue(lActFreeDrawObjs)
        }
        return lActFreeDrawObjs
    }

    /**
     * Queues the removal in the background and returns updateData at once, before that work has
     * run, so the caller can observe the result. A null activity returns null and queues nothing.
     * If mBgHandler is null nothing is queued, but updateData is still returned.
     */
    fun removePack(pos: Int, lActivityObj: LearnActivityObj?): MutableLiveData<Pair<Int, Any>>? {
        if (lActivityObj == null) {
            return null
        }
        mBgHandler?.post {
            val activityFolder: File = File(rootFilePath, lActivityObj.id)
            Logger.debug("LearningAbcHolder", "::removepack->$lActivityObj, activityfolder ->$activityFolder")

            // Removes the data for rootFilePath/id through PackUtil, then resets the activity's
            // download record in place to state 101 and progress 0. The same object the caller
            // passed in is posted back with the caller's position.
            PackUtil.removeActivityData(activityFolder, lActivityObj)
            lActivityObj.downloadObj?.state = 101
            lActivityObj.downloadObj?.progress = 0
            mUiHandler.post {
                updateData.setValue(Pair(pos, lActivityObj))

            }
        }
        return updateData
    }

    /**
     * Rebuilds the entry with the given id from its folder and posts it as a (position, item) pair
     * so one row can be updated. Only LearnActivityObj entries are matched; if none has the id,
     * choice stays null and nothing is emitted. actObjs is read on the background thread after
     * this call returns.
     */
    fun refreshActivity(actObjs: List<Any>, id: String) {
        mBgHandler?.post {
            var choice: Any? = null
            // index of the first activity with the given id, -1 when none matches
            val pos = actObjs.indexOfFirst {
                if (it is LearnActivityObj) {
                    if (it.id == id) {
                        choice = it
                        return@indexOfFirst true
                    }
                }
                false
            }

            Logger.info(TAG, "refreshActivity pos $pos it-> $choice")

            // The cast cannot fail, because choice is only set to an element that passed the
            // LearnActivityObj check.
            choice?.let {
                it as LearnActivityObj
                val activityFolder: File = File(rootFilePath, it.id)

                Logger.debug("refreshactivity bwhen", "::${it.type}")
                // Each branch rebuilds the item with the same builder the loaders use and emits
                // only when the result has the expected class; otherwise the row is not updated.
                when (it.type) {
                    "NUMBER", "ALPHABET", "SHAPE" -> {

                        if (it.tracingType == "LINKEDWORD") {
                            val lActTObj =
                                PackUtil.getLActTWordObj(
                                    context = context,
                                    dir = activityFolder,
                                    baseObjBuilderUrl = baseUrl,
                                    parentId = packObj?.id,
                                    activity = it
                                )

                            // The thumb is copied from the list entry through a string template,
                            // so a null thumb becomes the text "null" instead of staying null.
                            if (lActTObj is LActTracingObj) {
                                lActTObj.thumb = "${it.thumb}"
                                mUiHandler.post {
                                    updateData.setValue(Pair(pos, lActTObj))
                                }
                            }

                        } else {
                            val lActTObj =
                                PackUtil.getLActTracingObj(
                                    context = context,
                                    dir = activityFolder,
                                    baseObjBuilderUrl = baseUrl,
                                    parentId = packObj?.id,
                                    activity = it
                                )

                            if (lActTObj is LActTracingObj) {
                                lActTObj.thumb = "${it.thumb}"
                                mUiHandler.post {
                                    updateData.setValue(Pair(pos, lActTObj))
                                }
                            }

                        }


                    }
                    "MIXEDGAME", "DRAGANDMATCH", "FINDOBJECT" -> {
                        // MIXEDGAME, DRAGANDMATCH and FINDOBJECT entries are all rebuilt through
                        // getLActMixedGameObj, the same call their pack builders use.
                        val lActMixedGameObj = PackUtil.getLActMixedGameObj(context = context,
                            dir = activityFolder,
                            baseObjBuilderUrl = baseUrl,
                            parentId = packObj?.id,
                            activity = it)

                        Logger.debug("refreshactivity when", "::$lActMixedGameObj")
                        if (lActMixedGameObj is LActMixedGameObj) {
                            lActMixedGameObj.thumb = "${it.thumb}"
                            mUiHandler.post {
                                updateData.setValue(Pair(pos, lActMixedGameObj))
                            }
                        }
                    }
                    "FUN COLORING" -> {

                        // Only the first coloring object is used, as in initChildMixed. Unlike
                        // there, no default object is posted when none is found, so the row is not
                        // updated. The thumb is assigned directly, so null stays null.
                        val lActCBObj =
                            PackUtil.getLActCBObjs(activityFolder, packObj?.id, it)
                                ?.firstOrNull()

                        if (lActCBObj != null) {
                            if (lActCBObj is LActCBObj) {
                                lActCBObj.thumb = it.thumb
                            }
                            mUiHandler.post {
                                updateData.setValue(Pair(pos, lActCBObj))
                            }
                        }
                    }
                    "GAME" -> {
                        // The source activity is looked up by id in the pack's own activity list;
                        // inside find, it is the pack's activity, compared with the id parameter.
                        // When the pack has no such activity the refresh stops here.
                        val defAcTObj = packObj?.activities?.find {
                            it.id == id
                        } ?: return@let

                        val lActGameObjs = PackUtil.getLActGameObjs(
                            context = context,
                            dir = activityFolder,
                            baseObjBuilderUrl = baseUrl,
                            parentId = packObj?.id,
                            activity = defAcTObj
                        )
                        // Continues only when the first built object is an LActGameObj. If an
                        // entry in newActivityIds has the same id and parentId as that first
                        // object, PackUtil.setNewTag marks it before any pairs are made.
                        if (lActGameObjs.isNotEmpty() && lActGameObjs.first() is LActGameObj) {
                            lActGameObjs.firstOrNull()?.apply {
                                if (newActivityIds.any {
                                        if (this is LearnActivityObj && it.id == this.id && it.parentId == this.parentId) {
                                            return@any true
                                        } else if (this is LActGameObj && it.id == this.id && it.parentId == this.parentId) {
                                            return@any true
                                        }
                                        return@any false
                                    }) {
                                    PackUtil.setNewTag(this, true)
                                }
                            }

                            // pair every game activity in the list with its refreshed game object
                            val results: ArrayList<Pair<Int, Any>> = ArrayList<Pair<Int, Any>>()
                            // Each game activity in actObjs is paired with the first built game
                            // object that has an equal title. Example: actObjs = [tracing, game
                            // titled X, game titled Y] with built objects titled X and Y gives
                            // [(1, X), (2, Y)]; a game entry whose title has no match is left out.
                            actObjs.forEachIndexed { index, any ->

                                when {
                                    any is LearnActivityObj && PackUtil.isGameActivity(any) -> {
                                        lActGameObjs.firstOrNull {
                                            return@firstOrNull it is LActGameObj && it.title == any.title
                                        }?.let {
                                            results.add(Pair(index, it))
                                        }
                                    }
                                }
                            }

                            // All pairs go out in one updateDatas emission, which is an empty list
                            // when no title matched.
                            mUiHandler.post {
                                updateDatas.setValue(results)
                            }

                            return@let
                        }
                    }
                }
            }

        }
    }

    /**
     * Copies the standalone coloring objects for the pack id into a new list and posts it through
     * addDatas. A null pack or null id returns null with no emission. A null result from
     * getStandaloneCBObjs still posts an empty list.
     */
    private fun initChildCB(context: Context, actObj: LearnPackObj?): ArrayList<Any>? {
        val packId: String = actObj?.id ?: return null

        val lActCBObjs: ArrayList<Any> = ArrayList<Any>()

        val cbObjs = PackUtil.getStandaloneCBObjs(context, packId)

        // firstOrNull with a predicate that always returns false visits every element and finds
        // none, so it acts as a loop that adds each object in order.
        cbObjs?.firstOrNull {
            lActCBObjs.add(it)

            return@firstOrNull false
        }

        mUiHandler.post {
            addDatas.setValue(lActCBObjs)
        }

        return lActCBObjs
    }

    /**
     * Parent-mode loader: for each activity in the sorted order it emits the default activity
     * object instead of a type-specific one, after the same folder check as the child loaders. It
     * does nothing when the pack or its activity list is null; an empty list just emits nothing.
     */
    private val initParentActsRunnable = Runnable{
        if (packObj?.activities == null) {
            return@Runnable
        }

        PackUtil.sortTracingByNew(newActivityIds, packObj?.activities, packObj).forEach { lActivityObj ->
            val activityFolder: File = File(rootFilePath, lActivityObj.id)

            // Kept in a variable so that the same instance is passed to the folder check and
            // emitted, carrying any restored download values.
            var defActObj = PackUtil.getDefActivityObj(
                context = getApplication<Application>(),
                rootPath = rootFilePath,
                baseObjBuilderUrl = baseUrl,
                activity = lActivityObj,
                parentId = packObj?.id
            )

            PackUtil.checkAndDeleteOldActivity(
                context = context,
                f = activityFolder,
                mActivity = defActObj
            )

            // Download progress is stored in preferences as JSON under the activity id. When it is
            // present, its progress and state are copied onto the default object's downloadObj; if
            // that object has no downloadObj, the stored values are ignored.
            if (PreferenceData.getInstance()
                    .IsKeyContains(lActivityObj.id)
            ) {
                val downloadObj = JsonConverter().fromJson(
                    PreferenceData.getInstance()
                        .getStringData(lActivityObj.id), DownloadObj::class.java
                )
                defActObj.downloadObj?.apply {
                    progress = downloadObj.progress
                    state = downloadObj.state
                }
            }

            // Posted once per activity, so the observer receives the items one at a time in sorted
            // order.
            mUiHandler.post {
                addData.setValue(defActObj)
            }
        }
    }

    companion object{
        /**
         * Log tag for this view model's messages.
         */
        const val TAG = "LActivityVM"
    }
}
